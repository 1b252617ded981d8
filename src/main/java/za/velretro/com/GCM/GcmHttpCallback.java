/*
 * Posts the registration record through HttpClient and, when the reply arrives, decides whether
 * PushRegistrar keeps listening for connectivity so it can retry.
 */
package za.velretro.com.GCM;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.http.HttpCallback;
import za.velretro.com.http.HttpClient;
import za.velretro.com.http.HttpResponse;

final class GcmHttpCallback implements HttpCallback {
    HttpClient httpClient = null;
	final PushRegistrar owner;

    public GcmHttpCallback(PushRegistrar owner, String tag) {
        this.owner = owner;
        this.httpClient = new HttpClient(GcmHttpCallback.this,tag);
    }

    public final HttpClient getHttpClient() {
        return this.httpClient;
    }

    @Override
    public final void httpInterfaceCallback(HttpResponse responseBundle) {
        // The status is read from the client, not the response bundle; any code but 200, even
        // another 2xx, counts as failure and subscribes the connectivity listener, so the next
        // ONLINE event calls register again.
        int statusCode = this.httpClient.getStatusCode();
        if (statusCode == 200) {
            owner.unsubscribeEvents();
            AppLogger.info("OM.PushNotification","Successfully sent GCM registration id");
        } else {
            owner.subscribeEvents();
            AppLogger.error("OM.PushNotification","Failed to send GCM registration id");
        }
    }

    public final void sendHttpRequest(String urlToPostTo, int get, String payload) {
        httpClient.sendHttpRequest(urlToPostTo, get, payload);
    }
}
