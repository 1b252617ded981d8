/*
 * Static helpers for plain HttpURLConnection GETs. HttpGet returns the body as a string,
 * downloadFile streams it to a file, and convertStreamToString reads any stream line by line. The
 * network methods use 20-second connect and read timeouts and log failures instead of throwing.
 */
package za.velretro.com.q.http;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import za.velretro.com.Util.AppLogger;

public final class HttpUtil {

	static public String HttpGet(String url) {

		AppLogger.info("OM.HttpGet", "HttpGet: "+url );
		
		try {
			URL u = new URL(url);

			
			
			
			HttpURLConnection con = (HttpURLConnection)u.openConnection(); 
			con.setRequestMethod("GET");
			con.setConnectTimeout(20000);
			con.setReadTimeout(20000);
			con.connect();
					
			
			StringBuilder sb   = new StringBuilder();  
			BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
			
			// Reads in 4096-char blocks until read returns -1; l starts at 1 only so the loop is
			// entered.
			char[] buffer = new char[4096];
			int l = 1;
			while (l > 0)
			{
			    l = br.read(buffer);
			    if (l > 0)
			    {
				sb.append(buffer,0,l);

			    }
			}
			
			con.disconnect();
			return sb.toString();

		} catch (Exception ex) {
			AppLogger.error("OM.HttpGet", String.format("HttpGet url exception %s", ex.getMessage()));

		}

		// Reached only after an exception, so null means the request or the read failed, not that
		// the body was empty.
		return null;

	}
	
	public static String  convertStreamToString(InputStream inputStream){
        InputStreamReader is = new InputStreamReader(inputStream);
        BufferedReader br = new BufferedReader(is);
        StringBuilder sb = new StringBuilder();
        String read = null;

        try {
            while ((read = br.readLine()) != null) {

                // Every line, the last included, gets a trailing newline in place of its original
                // ending, so two lines a and b come back as a, newline, b, newline.
                sb.append(read + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return  sb.toString();
    }
	
	static public boolean downloadFile(String sURL, String filePath) {

		AppLogger.info("OM.HttpGet", "HttpGetToFile: "+sURL + " " +filePath );
		HttpURLConnection con = null;
		
		try {
			URL u = new URL(sURL);

			
			con = (HttpURLConnection)u.openConnection(); 
			con.setRequestMethod("GET");
			con.setConnectTimeout(20000);
			con.setReadTimeout(20000);
			con.connect();
					
			
			// false means an existing file is overwritten instead of appended to.
			FileOutputStream myOutput = new FileOutputStream(filePath, false);

			BufferedInputStream br = new BufferedInputStream(con.getInputStream());
			
			byte[] buffer = new byte[4096];
			int l = 1;
			while (l > 0)
			{
			    l = br.read(buffer);
			    if (l > 0)
			    {
				myOutput.write(buffer,0,l);

			    }
			}
			
			myOutput.close();
			br.close();
			return true;

		} catch (Exception ex) {
			AppLogger.error("OM.HttpGet", String.format("HttpGet url exception %s", ex.getMessage()));

		}
		finally {
			// The connection is closed whether the download succeeded or failed.
			if (con != null)
				con.disconnect();
		}

		return false;

	}

	

}
