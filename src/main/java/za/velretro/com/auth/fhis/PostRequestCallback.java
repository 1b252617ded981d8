/*
 * Handles the reply to a login form sent with POST, in the same way as the GET case. An error
 * becomes code 22008 and a broadcast. A successful request is not itself taken as login success;
 * it sends the first probe of the lookup URL to an AmIOnCallback.
 */
package za.velretro.com.auth.fhis;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.StoragePaths;
import za.velretro.com.http.HttpClient;
import za.velretro.com.accumulator.LeafAccumulator;
import za.velretro.com.q.http.ApacheRequestFactory;
import za.velretro.com.q.http.HttpResponse;
import za.velretro.com.q.http.HttpResponseHandler;

final class PostRequestCallback extends HttpResponseHandler {
    final FHISAuthenticator authenticator;

    PostRequestCallback(FHISAuthenticator authenticator) {
        super();
        this.authenticator = authenticator;
    }

    @Override
    public final void onError(HttpResponse response) {
        LeafAccumulator acc = new LeafAccumulator("sqmFhisErrorCode", Integer.toString(22008));
        this.authenticator.loginInfo.addLeafAccumulator(acc);
        FHISAuthNotification notify = new FHISAuthNotification(22008);
        this.authenticator.notifyConnectionManager(notify);
    }

    @Override
    public final void onSuccess(HttpResponse response) {
        // Zeroing first keeps counts left from a previous login from cutting this one short. After
        // the increment, the first probe is attempt 1 of at most 6.
        this.authenticator.amIOnAttempts = 0;
        AppLogger.debug("OM.FHISAuthenticator", "Do amIOn test");
        this.authenticator.amIOnAttempts++;
        ApacheRequestFactory factory = new ApacheRequestFactory();
        HttpClient apache_instance = factory.getApacheInstance(StoragePaths.appTag);
        AmIOnCallback amCallback = new AmIOnCallback(this.authenticator);
        apache_instance.sendHttpRequest(this.authenticator.lookupUrl, 0, null, amCallback, false, 10);
    }
}
