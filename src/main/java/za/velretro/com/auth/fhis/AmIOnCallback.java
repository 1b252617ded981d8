/*
 * Checks each probe of the lookup URL against the expected responses in the authenticator's amIOn
 * list, then decides whether the login worked, should be retried or has failed. A match records
 * code 22000 and broadcasts it. A transport error retries through ErrorRetryTask and a mismatched
 * body retries through ResponseRetryTask, each after 3 seconds on the authenticator's handler. All
 * callbacks and retry tasks share the authenticator's amIOnAttempts counter, so errors and
 * mismatches count against one total.
 */
package za.velretro.com.auth.fhis;

import android.os.Handler;

import za.velretro.com.Util.AmIOnEntry;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.accumulator.LeafAccumulator;
import za.velretro.com.q.http.HttpResponse;
import za.velretro.com.q.http.HttpResponseHandler;

final class AmIOnCallback extends HttpResponseHandler {
    final FHISAuthenticator authenticator;

    AmIOnCallback(FHISAuthenticator authenticator) {
        super();
        this.authenticator = authenticator;
    }

    @Override
    public final void onError(HttpResponse httpresponse) {
        // The counter is already 1 on the first probe. An error on that probe is retried once, and
        // an error on any later probe ends with 22005, even when the earlier probes were
        // mismatches rather than errors.
        if (this.authenticator.amIOnAttempts >= 2) {
            AppLogger.debug("OM.FHISAuthenticator", "amIon fail");
            // The code goes into loginInfo before notifyConnectionManager attaches loginInfo to
            // the accumulator and broadcasts it.
            LeafAccumulator errorCode = new LeafAccumulator("sqmFhisErrorCode", Integer.toString(22005));
            this.authenticator.loginInfo.addLeafAccumulator(errorCode);
            FHISAuthNotification notification = new FHISAuthNotification(22005);
            this.authenticator.notifyConnectionManager(notification);
        } else {
            Handler handler = this.authenticator.handler;
            ErrorRetryTask retryTask = new ErrorRetryTask(this);
            handler.postDelayed(retryTask, 3000L);
        }

    }

    @Override
    public final void onSuccess(HttpResponse httpresponse) {
        AppLogger.debug("OM.FHISAuthenticator", "amIon success");
        // A response with no body (a redirect back to the portal) counts as one that does not
        // match. A null list ends polling without any notification.
        String responseBody = httpresponse.getResponseBody() != null ? httpresponse.getResponseBody() : "";
        if (this.authenticator.amIOnList != null) {
            // An empty list skips the loop, so like a null list it ends polling with nothing
            // broadcast.
            for (int index = 0; index < this.authenticator.amIOnList.size(); ++index) {
                // This is a plain substring test. The first entry whose response appears in the
                // body wins, and the loop stops there.
                if (responseBody.contains( ((AmIOnEntry) this.authenticator.amIOnList.get(index)).getResponse()) ) {
                    AppLogger.debug("OM.FHISAuthenticator", "amIon success - responsebody matches");
                    LeafAccumulator successCode = new LeafAccumulator("sqmFhisErrorCode", Integer.toString(22000));
                    this.authenticator.loginInfo.addLeafAccumulator(successCode);
                    FHISAuthNotification successNotification = new FHISAuthNotification(22000);
                    this.authenticator.notifyConnectionManager(successNotification);
                    break;
                }

                // The retry or 22005 comes once per probe, after the last entry failed to match.
                if (index < this.authenticator.amIOnList.size() - 1) {
                    continue;
                }
                AppLogger.debug("OM.FHISAuthenticator", "amIon success - responsebody do not match retry");
                // With mismatches only, probes 1 to 5 are retried. amIOnAttempts reaches 6 on the
                // sixth probe, so a sixth mismatch ends with 22005.
                if (this.authenticator.amIOnAttempts >= 6) {
                    LeafAccumulator errorCode = new LeafAccumulator("sqmFhisErrorCode", Integer.toString(22005));
                    this.authenticator.loginInfo.addLeafAccumulator(errorCode);
                    FHISAuthNotification failureNotification = new FHISAuthNotification(22005);
                    this.authenticator.notifyConnectionManager(failureNotification);
                } else {
                    Handler handler = this.authenticator.handler;
                    ResponseRetryTask retryTask = new ResponseRetryTask(this);
                    long retryDelay = 3000L;
                    handler.postDelayed(retryTask, retryDelay);
                }
            }
        }

    }
}
