package za.velretro.com.Ui.notifications;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

final class ResourceEntry
{
	final ResourceStore owner;
	String key;
	ResourceType type;
	String value;
	private boolean loaded;
	
	ResourceEntry(ResourceStore store, String key, ResourceType type, String value)
	{
		this.owner = store;
		this.key = key;
		this.type = type;
		this.value = value;
		this.loaded = false;
	}
	
	/**
	 * Loads the string if it is not loaded already. If it is a text type, then returns the text
	 * unchanged. If it is a file type that is not an http link, loads the file into memory, and returns the contents as text.
	 */
	final String resolveValue()
	{
		switch (this.type)
		{
		case Text:			
			break;
			
		case File:
			// Values starting with "http" are returned unchanged. After a successful read, loaded
			// stops a second read because value now holds the contents.
			if (!loaded && !value.startsWith("http"))
			{
				/* 
				 * Read the file from disk and replace the file name with the file contents.
				 * The file name is relative to the directory of the resource file.
				 */
				try{
					File f = new File(owner.resourcePath);
					String parent = f.getParent();
			        // For example, resourcePath "/data/res/strings.xml" and value "terms.txt" read
			        // "/data/res/terms.txt".
			        BufferedReader bufReader = new BufferedReader(new InputStreamReader(new FileInputStream(parent + File.separator + value)));
			        String line = null;
			        StringBuilder stringBuilder = new StringBuilder();
			        while( ( line = bufReader.readLine() ) != null )
			        {
			        		// readLine drops the line break, so it is added back after each line.
			        		stringBuilder.append(line).append('\n');
			        }
			        bufReader.close();
			        value = stringBuilder.toString();
			        loaded = true;
				}
			      catch(Exception e)
			      {
			    	  	// On failure, value keeps the file name and loaded stays false, so the
			    	  	// read is tried again on the next call.
			    	  	e.printStackTrace();
			      }
			}
			break;
		default:
			break;
		}
		
		return value;
	}
}
