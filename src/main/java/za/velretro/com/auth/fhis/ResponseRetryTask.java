/*
 * Runs after a probe whose body matched no amIOn entry. It sends the same GET of the lookup URL
 * once more and passes the reply to a new AmIOnCallback bound to the same authenticator.
 */
package za.velretro.com.auth.fhis;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.StoragePaths;
import za.velretro.com.http.HttpClient;
import za.velretro.com.q.http.ApacheRequestFactory;

final class ResponseRetryTask implements Runnable {
    final AmIOnCallback amIOnCallback;
    ResponseRetryTask(AmIOnCallback amIOnCallback) {
        super();
        this.amIOnCallback = amIOnCallback;
    }

    @Override
    public final void run() {
        AppLogger.debug("OM.FHISAuthenticator", "Do amIOn test");
        // The attempt is counted before sending, so the callback for the sixth mismatched probe
        // sees 6 and stops retrying.
        this.amIOnCallback.authenticator.amIOnAttempts++;
        ApacheRequestFactory factory = new ApacheRequestFactory();
        HttpClient client = factory.getApacheInstance(StoragePaths.appTag);
        AmIOnCallback previousCallback = this.amIOnCallback;
        FHISAuthenticator authenticator = previousCallback.authenticator;
        AmIOnCallback nextCallback = new AmIOnCallback(authenticator);
        client.sendHttpRequest(this.amIOnCallback.authenticator.lookupUrl, 0, null, nextCallback, false, 10);
    }
}
