/*
 * Handles HTTP responses for ProvisionManager's activation and update requests and moves the
 * provisioning flow on by status code. A 200 is dispatched on lastIntent. After
 * REQUEST_AUTHORIZED, it stores the response cookie for the profile URL and requests the profile,
 * then sets lastIntent to JOB_REQUEST_SUCESS; after JOB_REQUEST_SUCESS, it parses the resource
 * list and starts the download thread. Error codes reset the state machine and broadcast
 * PROVISION_COMPLETED with a status. The exception is a 403 with a stored pin, which restarts
 * activation. The handler body is synchronized on this callback instance.
 */
package za.velretro.com.Update;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.net.URLEncoder;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.StringUtils;
import za.velretro.com.config.ApplicationPrefs;
import za.velretro.com.config.ConfigManager;
import za.velretro.com.http.HttpCallback;
import za.velretro.com.http.HttpClient;
import za.velretro.com.http.HttpResponse;

final class ProvisionHttpCallback implements HttpCallback {
    final ProvisionManager owner;
    /**
     * Each callback owns one HttpClient built with itself as callback, so that client's responses
     * come back to httpInterfaceCallback.
     */
    HttpClient httpClient;

    public ProvisionHttpCallback(ProvisionManager owner2, String userAgent) {
        this.owner = owner2;
        this.httpClient = null;
        this.httpClient = new HttpClient(this, userAgent);
    }

    public final HttpClient getHttpClient() {
        return this.httpClient;
    }

    @Override
    public final void httpInterfaceCallback(HttpResponse httpResponse) {
        synchronized (this) {
            // The status code is read from the client, not from the httpResponse argument.
            int statusCode = this.httpClient.getStatusCode();
            switch (statusCode) {
                case 200:
                    ProvisionManager provisionManager = this.owner;
                    HttpClient httpClient2 = this.httpClient;
                    ProvisionState provstate = this.owner.lastIntent;
                    if (provisionManager.lastIntent != provstate) {
                        AppLogger.error("OM.ProvisionManager", "State mismatch! Discarding state: " + provstate.toString());
                        break;
                    } else {
                        String data = httpClient2.getResponseData();
                        switch (provstate) {
                            case REQUEST_AUTHORIZED:
                                ConfigManager configManager = ConfigManager.getInstance(provisionManager.context);
                                ApplicationPrefs applicationPrefs = ApplicationPrefs.getInstance(provisionManager.context);
                                // In update mode the URL is getUpdateUrl(clientId) +
                                // "&acceptszip=true". Otherwise it is getUpdateURL() +
                                // "?id=<clientId>&profileid=<profileId>.V0&test=<true|false>&acceptszip=true",
                                // with the id and profile id URL-encoded.
                                String url = provisionManager.updateMode ? configManager.getUpdateUrl(applicationPrefs.getClientID()) + "&acceptszip=true" : configManager.getUpdateURL() + "?id=" + URLEncoder.encode(applicationPrefs.getClientID()) + "&profileid=" + URLEncoder.encode(provisionManager.profileId + ".V0") + "&test=" + (provisionManager.testMode ? "true" : "false") + "&acceptszip=true";
                                try {
                                    // Any exception while storing the cookie ends the attempt with
                                    // IDLE and INVALID_PIN, and the profile request is not sent.
                                    CookieSyncManager.createInstance(provisionManager.context).sync();
                                    CookieManager.getInstance().setCookie(url, httpClient2.getResponseHeader("Set-Cookie"));
                                } catch (Exception cookieException) {
                                    AppLogger.error("OM.ProvisionManager", "Exception occured :" + cookieException.getMessage());
                                    provisionManager.stateMachine.setState(UpdateState.IDLE);
                                    provisionManager.sendProvisionIntent(ProvisionState.PROVISION_COMPLETED, ActivationStatus.INVALID_PIN);
                                    break;
                                }
                                AppLogger.info("OM.ProvisionManager", "sendHttpRequest to download profile");
                                // Timeout 0 and no JSON body; lastIntent then moves on, so the
                                // next 200 response is handled by the JOB_REQUEST_SUCESS branch.
                                httpClient2.sendHttpRequest(url, 0, null);
                                provisionManager.lastIntent = ProvisionState.JOB_REQUEST_SUCESS;
                                break;
                            case JOB_REQUEST_SUCESS:
                                // When downloadProfile returns false, this branch sends no intent
                                // and leaves the state unchanged.
                                if (provisionManager.downloadProfile(data)) {
                                    AppLogger.info("OM.ProvisionManager", "Resources found");
                                    provisionManager.startDownloadThread();
                                    break;
                                }
                                break;
                            // Any other lastIntent resets to IDLE and rebroadcasts lastIntent with
                            // lastResult.
                            default:
                                AppLogger.error("OM.ProvisionManager", String.format("unknown detailed state  ", new Object[]{provstate.toString()}));
                                provisionManager.stateMachine.setState(UpdateState.IDLE);
                                provisionManager.sendProvisionIntent(provisionManager.lastIntent, provisionManager.lastResult);
                                break;
                        }
                    }
                    break;
                // A 401 is treated as a wrong pin: the failure is recorded and an activation
                // record with "0.000" and "NotActivated" is sent.
                case 401:
                    AppLogger.info("OM.ProvisionManager", "pin mismatch");
                    this.owner.stateMachine.setState(UpdateState.IDLE);
                    this.owner.sendProvisionIntent(ProvisionState.PROVISION_COMPLETED, ActivationStatus.INVALID_PIN);
                    this.owner.engine.recordActivationError();
                    this.owner.sendActivationRecord(this.owner.profileId, "0.000", this.owner.pin, this.owner.profileVersion, "NotActivated");
                    break;
                case 403:
                    // A 403 with a stored pin resets to IDLE and calls activate with the same
                    // profile id and pin. Without a pin, the last-update time is stamped and
                    // INVALID_PIN is reported, but no activation error is recorded.
                    if (!StringUtils.isNullOrEmpty(this.owner.pin)) {
                        AppLogger.info("OM.ProvisionManager", "Authorizing the request");
                        this.owner.stateMachine.setState(UpdateState.IDLE);
                        this.owner.activate(this.owner.profileId, this.owner.pin, true);
                        break;
                    } else {
                        AppLogger.info("OM.ProvisionManager", "no pin");
                        ApplicationPrefs.getInstance(this.owner.context).setLastUpdate();
                        this.owner.stateMachine.setState(UpdateState.IDLE);
                        this.owner.sendProvisionIntent(ProvisionState.PROVISION_COMPLETED, ActivationStatus.INVALID_PIN);
                        this.owner.sendActivationRecord(this.owner.profileId, "0.000", this.owner.pin, this.owner.profileVersion, "NotActivated");
                        break;
                    }
                // A 404 is handled the same way as a 401.
                case 404:
                    AppLogger.info("OM.ProvisionManager", "not found");
                    this.owner.stateMachine.setState(UpdateState.IDLE);
                    this.owner.sendProvisionIntent(ProvisionState.PROVISION_COMPLETED, ActivationStatus.INVALID_PIN);
                    this.owner.engine.recordActivationError();
                    this.owner.sendActivationRecord(this.owner.profileId, "0.000", this.owner.pin, this.owner.profileVersion, "NotActivated");
                    break;
                // A negative code is logged with the client's exception message and becomes
                // SERVER_ERROR; any other code, such as 500, becomes ACTIVATION_ERROR. A queued
                // update puts the state into UPDATE_PENDING and lengthens the retry delay;
                // otherwise the state returns to IDLE.
                default:
                    ActivationStatus status = ActivationStatus.ACTIVATION_ERROR;
                    this.owner.engine.recordActivationError();
                    if (statusCode < 0) {
                        status = ActivationStatus.SERVER_ERROR;
                        AppLogger.error("OM.ProvisionManager", "socket exception: " + this.httpClient.getExceptionMessage());
                    } else {
                        AppLogger.error("OM.ProvisionManager", "server error: " + this.httpClient.getStatusCode());
                    }
                    if (!this.owner.stateMachine.updateQueued) {
                        this.owner.stateMachine.setState(UpdateState.IDLE);
                    } else {
                        this.owner.stateMachine.setState(UpdateState.UPDATE_PENDING);
                        this.owner.increaseRetryDelay();
                    }
                    this.owner.sendProvisionIntent(ProvisionState.PROVISION_COMPLETED, status);
                    break;
            }
        }
    }

    /**
     * The response arrives later through httpInterfaceCallback, not as a return value.
     */
    public final void sendHttpRequest(String strUpdateUrl, int iTimeoutInSeconds, String strJSONData) {
        this.httpClient.sendHttpRequest(strUpdateUrl, iTimeoutInSeconds, strJSONData);
    }
}
