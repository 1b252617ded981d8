package za.velretro.com.conn.state2;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.http.HttpCallback;
import za.velretro.com.http.HttpClient;
import za.velretro.com.http.HttpResponse;

/**
 * Receives the AmIOn HTTP result and routes it to the owning AmIOnState by status code.
 */
final class AmIOnHttpCallback
implements HttpCallback
{
	final AmIOnState	amIOnManager;
	HttpClient	httpRequest;
	
	AmIOnHttpCallback(AmIOnState manager, String targetUrl)
	{
		super();
		
		this.amIOnManager = manager;
		this.httpRequest = null;
		this.httpRequest = new HttpClient(this, targetUrl);
	}
	
	@Override
	public final void httpInterfaceCallback(HttpResponse response)
	{
		// Locks on the manager so the attempt count and reset are read and changed together with
		// the manager's own work.
		synchronized (this.amIOnManager)
		{
			int requestId = response.getRequestId();
			AppLogger.info(this.amIOnManager.logTag, "got Http response for AmIOn request id: ", requestId);
			
			int httpStatus = this.httpRequest.getStatusCode();
			
			// From the third attempt on, or when it answers an earlier attempt, a reply is treated
			// as late: it is only logged and drives no transition.
			if (this.amIOnManager.attemptCount >= 3 || requestId != this.amIOnManager.attemptCount)
			{
				AppLogger.info(this.amIOnManager.logTag, "ignoring delayed AmIOn test responses");
				AppLogger.info(this.amIOnManager.logTag, "HttpStatusCode: ", httpStatus);
				AppLogger.info(this.amIOnManager.logTag, "ResponseData: ", this.httpRequest.getResponseData());
				AppLogger.info(this.amIOnManager.logTag, "ExceptionMessage: ", this.httpRequest.getExceptionMessage());
			}
			else
			{
				// The timer is cancelled before posting any event; a reply to an earlier attempt
				// falls into the late branch above.
				this.amIOnManager.resetAmIOnTest();
				AppLogger.info(this.amIOnManager.logTag, 
				        String.format("AmIOn test returned Http status code: %d", httpStatus));
				
                AmIOnState.addAmIOnTrace(this.amIOnManager, response.getRequestUrl(),
                        this.httpRequest.getUserAgent(),
                        this.httpRequest.getResponseData(),
                        httpStatus);
			    
				switch (httpStatus)
				{
					// we should have internet connectivity
					case 200:
						this.amIOnManager.postConnectionEvent(httpRequest.getHttpResponse(response));
						break;
				
					// we are connected, but still walled within WLAN
					case 302:
						this.amIOnManager.postAuthEvent(httpRequest.getHttpResponse(response));
						break;
						
					// Any status other than 200 or 302, including redirects like 301, counts as
					// failure.
					default:
						AppLogger.error(this.amIOnManager.logTag, "AmIOn failed, http status code: " + httpStatus);
						this.amIOnManager.handleAmIOnFailure();
						break;
				}
			}
		}
	}

}
