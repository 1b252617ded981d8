/*
 * Carries one authorization HTTP call: it owns an HttpClient built with itself as the callback,
 * and on reply routes the status code back into the AuthorizationManager. A 200 passes the body to
 * handleAuthorizationResponse, while 401, 404 and any unlisted code end the flow with
 * resetAuthorization.
 */
package za.velretro.com.Update;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.http.HttpCallback;
import za.velretro.com.http.HttpClient;
import za.velretro.com.http.HttpResponse;

final class AuthorizationRequest
  implements HttpCallback
{
  final AuthorizationManager authorizationManager;
  HttpClient httpClient = null;
  
  /**
   * The tag string goes straight to the HttpClient constructor.
   */
  public AuthorizationRequest(AuthorizationManager paramAuthorizationManager, String paramString)
  {
    this.authorizationManager = paramAuthorizationManager;
    this.httpClient = new HttpClient(this, paramString);
  }
  
  public final HttpClient getHttpClient()
  {
    return this.httpClient;
  }
  
  @Override
  public final void httpInterfaceCallback(HttpResponse paramHttpResponse)
  {
    // Replies for this request object are handled one at a time.
    synchronized (this)
    {
      // Status and body are read from the client, not from the response argument.
      int i = this.httpClient.getStatusCode();
      switch (i)
      {
      case 200: 
        AppLogger.info("OM.AuthorizationManager", "processing authorization resposne stream");
        AuthorizationManager.handleAuthorizationResponse(this.authorizationManager, this.httpClient.getResponseData());
        break;
      case 401: 
        AppLogger.info("OM.AuthorizationManager", "not authorized");
        this.authorizationManager.resetAuthorization();
        break;
      // A 403 gets no log and no reset, so the registered callbacks and provisioning state stay as
      // they were.
      case 403: 
        break;
      case 404: 
        AppLogger.info("OM.AuthorizationManager", "not found");
        this.authorizationManager.resetAuthorization();
        break;
      default: 
        AppLogger.error("OM.AuthorizationManager", "http error code " + i);
        this.authorizationManager.resetAuthorization();
        break;
      }
    }
  }
  
  public final void sendHttpRequest(String paramString1, int paramInt, String paramString2)
  {
    this.httpClient.sendHttpRequest(paramString1, paramInt, paramString2);
  }
}
