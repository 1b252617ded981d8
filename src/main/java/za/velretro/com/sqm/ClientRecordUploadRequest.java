/*
 * Uploads a client record and acts on the HTTP result. On status 200 it posts a marker message to
 * the helper's handler, which writes the record to disk and decrements the pending count. On any
 * other status it logs the status and body and resends once through the same client; if that
 * resend also fails, it gives back the pending slot itself.
 */
package za.velretro.com.sqm;

import android.os.Bundle;
import android.os.Message;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.http.HttpCallback;
import za.velretro.com.http.HttpClient;
import za.velretro.com.http.HttpResponse;

final class ClientRecordUploadRequest implements HttpCallback
{
	final SqmClientHelper helper;
	
	HttpClient httpClient = null;

	public ClientRecordUploadRequest(SqmClientHelper helper, String name)
	{
		this.helper = helper;

		this.httpClient = new HttpClient(this, name);
	}

	public final HttpClient getHttpClient()
	{
		return this.httpClient;
	}

	@Override
	public final void httpInterfaceCallback(HttpResponse response)
	{
		// It acts only while the pending count equals the helper's activeLimit (1 by default),
		// that is, while the upload that raised the count is still outstanding.
		synchronized (this)
		{
			if (helper.pendingRecords.get() == helper.activeLimit)
			{
				// Handle the result of the request.
				//
				if (this.httpClient.getStatusCode() == 200)
				{
					Message message = new Message();
		            Bundle msg = new Bundle(); 
		            msg.putString(SqmClientHelper.messageKey, SqmClientHelper.messageValue);
		            message.setData(msg);
	                helper.handler.sendMessage(message);
				}
				else
				{
					AppLogger.error("OM.SQMClientHelper",
							String.format("Failed to upload SQM client record: HTTP status=%d", this.httpClient.getStatusCode()));
	
					if (this.httpClient.getResponseData() != null)
					{
						AppLogger.error("OM.SQMClientHelper", this.httpClient.getResponseData());
					}
	
					// A retry count of 0 or less triggers one resend after the count is
					// incremented. When that resend fails with count 1, the pending slot is
					// released instead.
					if (response.getRetryCount() <= 0)
					{
						AppLogger.info("OM.SQMClientHelper", "Retrying...");
	
						response.incrementRetryCount();					            	
						this.httpClient.sendHttpRequest(response);
					}
					else
					{
						helper.pendingRecords.getAndDecrement();
					}
				}
			}
		}
	}

	public final void sendHttpRequest(String url, int method, String data)
	{		    	
		this.httpClient.sendHttpRequest(url, method, data);			
	}

}
