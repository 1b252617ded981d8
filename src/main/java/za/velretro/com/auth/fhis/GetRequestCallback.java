/*
 * Receives the reply to a login form sent with GET. A failed request records 22008 and broadcasts
 * it. Any successful reply, whatever its body, starts the amIOn probe loop against the lookup URL,
 * and those callbacks decide the final result.
 */
package za.velretro.com.auth.fhis;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.StoragePaths;
import za.velretro.com.http.HttpClient;
import za.velretro.com.accumulator.LeafAccumulator;
import za.velretro.com.q.http.ApacheRequestFactory;
import za.velretro.com.q.http.HttpResponse;
import za.velretro.com.q.http.HttpResponseHandler;

final class GetRequestCallback extends HttpResponseHandler {
    final FHISAuthenticator authenticator;

    GetRequestCallback(FHISAuthenticator authenticator) {
        super();
        this.authenticator = authenticator;
    }

    @Override
    public final void onError(HttpResponse response) {
        LeafAccumulator errorCode = new LeafAccumulator("sqmFhisErrorCode", Integer.toString(22008));
        this.authenticator.loginInfo.addLeafAccumulator(errorCode);
        FHISAuthNotification notification = new FHISAuthNotification(22008);
        this.authenticator.notifyConnectionManager(notification);
    }

    @Override
    public final void onSuccess(HttpResponse response) {
        // The counter is reset and then counted, so the first probe runs with amIOnAttempts at 1
        // even if an earlier login left it higher.
        this.authenticator.amIOnAttempts = 0;
        AppLogger.debug("OM.FHISAuthenticator", "Do amIOn test");
        this.authenticator.amIOnAttempts++;
        ApacheRequestFactory factory = new ApacheRequestFactory();
        HttpClient client = factory.getApacheInstance(StoragePaths.appTag);
        AmIOnCallback amIOnCallback = new AmIOnCallback(this.authenticator);
        client.sendHttpRequest(this.authenticator.lookupUrl, 0, null, amIOnCallback, false, 10);
    }
}
