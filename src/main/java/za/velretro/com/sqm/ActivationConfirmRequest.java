/*
 * Sends an activation confirm record over HTTP and logs whether the server answered with status
 * 200. The object acts as its own HttpClient callback, so the client built in the constructor
 * reports back to httpInterfaceCallback after sendHttpRequest.
 */
package za.velretro.com.sqm;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.http.HttpCallback;
import za.velretro.com.http.HttpClient;
import za.velretro.com.http.HttpResponse;

final class ActivationConfirmRequest implements HttpCallback
{
	final ActivationConfirmRecord activation;
	
	HttpClient httpClient;

	public ActivationConfirmRequest(ActivationConfirmRecord activation, String name)
	{
		this.httpClient = null;

		this.activation = activation;
		
		// The client is created after activation is set and gets this object as the callback that
		// will receive the response.
		this.httpClient = new HttpClient(this, name);
	}

	public final HttpClient getHttpClient()
	{
		return this.httpClient;
	}

	/**
	 * The outcome is judged by the client's status code, not by the response argument; any status
	 * other than 200 is logged as a failure.
	 */
	@Override
	public final void httpInterfaceCallback(HttpResponse response)
	{
		// Handle the result of the request.
		//
		if (this.httpClient.getStatusCode() == 200)
		{
			AppLogger.info("OM.ActivationRecord", "Successfully sent the activation confirm record");
		}
		else
		{
			AppLogger.error("OM.ActivationRecord", "Failed to send activation confirm record");
		}
	}

	public final void sendHttpRequest(String url, int method, String data)
	{		    	
		this.httpClient.sendHttpRequest(url, method, data);			
	}
}
