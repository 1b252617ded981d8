/*
 * Sends one stored SQM file to the server and, on status 200, deletes the uploader's currentFile
 * so it is not sent again; other statuses only log the code and body. When redirects are disabled,
 * the result is read right after sendHttpRequest returns. httpInterfaceCallback has an empty body.
 */
package za.velretro.com.sqm;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.http.HttpCallback;
import za.velretro.com.http.HttpClient;
import za.velretro.com.http.HttpResponse;

final class SqmUploadRequest implements HttpCallback
{
	final SqmUploader uploader;
	HttpClient httpClient = null;

	public SqmUploadRequest(SqmUploader uploader, String name)
	{
		this.uploader = uploader;
		this.httpClient = new HttpClient(this, name);
	}

	public final HttpClient getHttpClient()
	{
		return this.httpClient;
	}

	/**
	 * Reads currentFile from the uploader, so it must run before the uploader moves on to the next
	 * file. A failed delete or a SecurityException is logged, and the file stays on disk.
	 */
	public final void processResponse()
	{
		//	Handle the upload result.
		//
		if (this.httpClient.getStatusCode() == 200)
		{
			try
			{
				//	Delete file from disk
				//
				if (this.uploader.currentFile != null)
				{
					AppLogger.debug("OM.SQMUploader", "Successfully sent SQM  record " + this.uploader.currentFile.getName());

					if (!this.uploader.currentFile.delete())
					{
						AppLogger.error("OM.SQMUploader", String.format("Unable to delete %s", this.uploader.currentFile.getName()));
					}
				}
			}
			catch (SecurityException e)
			{
				AppLogger.error("OM.SQMUploader", String.format("SecurityException %s", e.getMessage()));
			}

			AppLogger.info("OM.SQMUploader", "Successfully sent SQM  records");
		}
		else
		{
			AppLogger.error("OM.SQMUploader",
					String.format("Failed to upload SQM connection record: HTTP status=%d", this.httpClient.getStatusCode()));

			if (this.httpClient.getResponseData() != null)
			{
				AppLogger.error("OM.SQMUploader", this.httpClient.getResponseData());
			}
		}
	}

	public final void sendHttpRequest(String url, int method, String data, boolean bDisableRedirect, int timeout)
	{
		// Send the SQM connection record
		boolean rc = this.httpClient.sendHttpRequest(url, method, data, bDisableRedirect, 20);

		if (rc)
		{
			AppLogger.info("OM.SQMUploader", "sendHttpRequest return value=", rc);
		}

		// Processing depends on bDisableRedirect; SqmUploader always passes true, so every upload
		// it starts is processed here.
		if (bDisableRedirect)
		{
			processResponse();
		}
	}

	@Override
	public final void httpInterfaceCallback(HttpResponse httpResponse)
	{
	}

}
