/*
 * Sends a GCM acknowledgment over HTTP and reports the outcome back to GcmActivity. The HttpClient
 * is built with this object as its callback, so the constructor must run before sendHttpRequest,
 * and httpInterfaceCallback then decides success from the client's status code alone.
 */
package za.velretro.com.Ui;

import za.velretro.com.config.SettingsManager;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.http.HttpCallback;
import za.velretro.com.http.HttpClient;
import za.velretro.com.http.HttpResponse;

final class GcmAckHttpCallback implements HttpCallback {
	
    HttpClient httpClient = null;
    final GcmActivity activity;

    public GcmAckHttpCallback(GcmActivity activity, String gcmAckUrl) {	
	this.activity = activity;
        httpClient = new HttpClient(this, gcmAckUrl);
    }
    
    public final HttpClient getHttpClient(){
    	return httpClient;
    }

    @Override
    public final void httpInterfaceCallback(HttpResponse response) {
    	// Only status 200 counts as success; any other code, including other 2xx codes, is
    	// reported as a failure and leaves the stored transaction ids in place.
    	if (httpClient.getStatusCode() == 200) {
    		SettingsManager.getInstance(
    				activity.getApplicationContext()).clearGcmTransIdStore();
	    	activity.onAckSuccess();
	    	AppLogger.i("OM.GcmActivity", "Successfully sent GCM Acknowledgment");
    	} else {
    		activity.onAckFailure();
    		AppLogger.e("OM.GcmActivity", "Failed to send GCM Acknowledgment");
    	}
    }

    public final void sendHttpRequest(String url, int requestType, String data){
    	httpClient.sendHttpRequest(url, requestType, data);
    }
}
