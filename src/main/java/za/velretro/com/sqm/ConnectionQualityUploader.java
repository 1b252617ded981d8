package za.velretro.com.sqm;

import za.velretro.com.Util.App;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.http.HttpCallback;
import za.velretro.com.http.HttpClient;
import za.velretro.com.http.HttpResponse;

/**
 * The uploader
 */
final class ConnectionQualityUploader implements HttpCallback {
  /**
   * A new uploader is created for each send, and its client reports back through the callback.
   */
  final SqmConnectionQualityHelper helper;
  HttpClient httpClient;

  /**
   * Creates the uploader and its HTTP client.
   * @param a_Tag Tag passed to the HTTP client
   */
  public ConnectionQualityUploader(SqmConnectionQualityHelper helper,String a_Tag) {
	super();
	this.helper = helper;
    httpClient = null;

    // The client is given this uploader as its callback, so the upload result comes back to
    // httpInterfaceCallback.
    httpClient = new HttpClient(this, a_Tag);
  }

  /**
   * Logs the outcome of the upload by its HTTP status code.
   */
  @Override
  public final void httpInterfaceCallback(HttpResponse response)  {

    // The status comes from the client, not from the response, so the client must hold the code of
    // this request.
    int httpCode = httpClient.getStatusCode();

    switch(httpCode) {
      case 200:
        AppLogger.i(SqmConnectionQualityHelper.TAG, "connection quality record upload successful");
        // Only a 200 writes the record and lastRecord to the SQM store; every other code leaves
        // them unwritten.
        SqmDataCollector.getInstance(App.getContext()).WriteSQMRecord(helper.record, helper.lastRecord);
        break;
      case 400:
        AppLogger.e(SqmConnectionQualityHelper.TAG, "Bad request");
        break;
      case 500:
        AppLogger.e(SqmConnectionQualityHelper.TAG, "internal error");
        break;
      default:
        // Any other code, including other 2xx codes, is logged as a failure.
        AppLogger.e(SqmConnectionQualityHelper.TAG, "status code: ", Integer.toString(httpCode), " Failed to upload quality record");
        break;
    }
  }

  /**
   * Send an HTTP request.
   * @param url Destination address
   * @param methodType Request type
   * @param a_Params Params to request
   */
  public final void sendHttpRequest(String url, int methodType, String a_Params) {
	
	  // Method codes are as in HttpResponse: 0 is GET and 1 is POST.
	  httpClient.sendHttpRequest(url, methodType, a_Params);

  }
  public final HttpClient getHttpClient() {
      return httpClient;
  }
  
}
