/*
 * Uploads every file in an SQM subdirectory, in the order SqmFileComparator gives. Each file's
 * text is sent as XML to the URL given to the constructor or, when none was given, to the
 * profile's SQM connection URL. uploadRecords sets currentFile before each uploadFile call, and
 * SqmUploadRequest reads that field to delete the file after a 200 response, so the two must stay
 * in step. Failures for a single file are logged, and the loop moves on.
 */
package za.velretro.com.sqm;

import android.content.Context;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.MemoryUtil;
import za.velretro.com.config.ConfigManager;

public final class SqmUploader
{
	private Context context;
	private final String logTag = "OM.SQMUploader";
	/**
	 * Shared with SqmUploadRequest, which deletes this file after a successful upload; it is set
	 * just before each upload.
	 */
	File currentFile = null;

    /**
     * Where the records go; null sends them to the SQM connection URL of the profile.
     */
    private String url = null;

    public SqmUploader(Context parent)
	{
    	this.context = parent;
	}

    public SqmUploader(Context parent, String url)
	{
    	this.context = parent;
    	this.url = url;
	}
    
    /**
     * Reads the whole file into memory and hands its text to a new SqmUploadRequest. It returns
     * false on every path, and uploadRecords ignores the result.
     */
    private boolean uploadFile(File f)
    {
    	try
    	{
	    	//	Upload if file exists
	    	//
	    	if (!f.exists())
	    	{
	    		//	File is missing
	    		//
	    		return false;
	    	}
    	}
    	catch (SecurityException e)
    	{
    		AppLogger.error(logTag, e.getMessage());
    		
    		return false;
    	}

    	//	Build the contents
    	//
    	StringBuffer sb = new StringBuffer(((int)f.length()) + 100);

		try
		{
   			//	Read into a buffer
   			//
   			FileReader fr = new FileReader(f);
   
   			char[] buffer = new char[1024];
   			int cnt = 0;
   
   			// read returns -1 at end of file, which ends the loop; text is copied in chunks of up
   			// to 1024 characters.
   			while ((cnt = fr.read(buffer)) > 0)
   			{
   				sb.append(buffer, 0, cnt);
   			}
   
   			//	Close the file
   			//
   			try
   			{
   				fr.close();
   			}
   			catch (IOException e)
   			{
   			    AppLogger.error(logTag, "IOException: ", e.getMessage());
   			}

   			//	Attempt to upload the buffer
   			//
   			String url = this.url != null ? this.url : ConfigManager.getInstance(this.context).getSqmConnectionUrl();
   			SqmUploadRequest rc = new SqmUploadRequest(this, "iPassSQM");
   			
   			rc.getHttpClient().setContentType("text/xml");
   			
   			rc.sendHttpRequest(url, 1, sb.toString(), true, 20);
		}
        catch (Exception e)
        {
            AppLogger.error(logTag, String.format("sendSQMRecords: " + "buffer creation failed %s", e.getMessage()));
        }
        
        return false;
    }

    public final void uploadRecords(String baseDir, String subDir)
    {    		
		try
		{
			//	Iterate over the directory
			//
			File dir = MemoryUtil.getSubDirectory(this.context, baseDir, subDir);
			
			if (dir != null && dir.exists())
			{
				File[] files = dir.listFiles();
				
				if (files != null && files.length > 0)
				{
					// Files are sent in comparator order, since listFiles itself guarantees no
					// order.
					Arrays.sort(files, new SqmFileComparator(this));
					
					currentFile = null;
					
					for (int i = 0; i < files.length; ++i)
					{
						File next = files[i];
						
						//	Skip directories
						//
						if (next.isDirectory())
						{
							continue;
						}
						
						this.currentFile = next;
						
						uploadFile(next);
					}
				}
			}
		}
		catch (Exception e)
		{
			// An exception here stops the loop, so the remaining files wait for the next call.
			AppLogger.error(logTag, e.getMessage());
		}
    }
}
