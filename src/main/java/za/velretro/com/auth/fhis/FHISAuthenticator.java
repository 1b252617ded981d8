/*
 * Logs in to a captive portal for a Wi-Fi network found in the stored network data. login reads
 * the pre-auth result and finds the network's profile by SSID and BSSID. It matches a stored
 * pattern in the captured page to choose which form to submit, fetches the page again with Jsoup
 * from the lookup URL, and extracts the form's action URL, method and input values before sending
 * them. Get/PostRequestCallback then start probing the lookup URL through AmIOnCallback and the
 * retry tasks, which share amIOnAttempts, loginInfo, lookupUrl, amIOnList and handler with this
 * class. Each outcome is an sqmFhisErrorCode entry in loginInfo plus an event from
 * notifyConnectionManager, so setAccumulator must be called before login.
 */
package za.velretro.com.auth.fhis;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import android.os.Handler;

import java.net.URL;
import java.util.ArrayList;

import za.velretro.com.Util.AmIOnEntry;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.StoragePaths;
import za.velretro.com.auth.AuthNotification;
import za.velretro.com.auth.AuthResult;
import za.velretro.com.auth.AuthService;
import za.velretro.com.auth.PreAuthResult;
import za.velretro.com.bus.EventCenter;
import za.velretro.com.http.HttpClient;
import za.velretro.com.events.OMAuthenticatorEvent;
import za.velretro.com.accumulator.Accumulator;
import za.velretro.com.accumulator.LeafAccumulator;
import za.velretro.com.q.http.ApacheRequestFactory;
import za.velretro.com.q.http.HttpParams;
import za.velretro.com.profiler.data.AutoPlayConfig;
import za.velretro.com.profiler.data.NetworkDataMap;
import za.velretro.com.profiler.data.NetworkInfo2;
import za.velretro.com.profiler.data.PlayAction;
import za.velretro.com.profiler.data.ProfileDataRegistry;
import za.velretro.com.profiler.data.SuccessData;

public final class FHISAuthenticator implements AuthService {
    /**
     * Holds the expected probe responses, and its first entry also supplies lookupUrl. It is
     * package-private so the callbacks read it directly.
     */
    ArrayList amIOnList;
    /**
     * Set by processLoginForm and read by sendRequest, these fields keep the last extracted form
     * until the next login overwrites them.
     */
    URL actionUrl;
    HttpParams actionParams;
    String actionMethod;
    protected Accumulator accumulator;
    /**
     * Created anew on each login. It collects ssid, bssid, page source, selected tag, login URL,
     * params and the result code sent with each notification.
     */
    Accumulator loginInfo;
    /**
     * The same URL is fetched to get the form page and probed after the login request to judge
     * success.
     */
    String lookupUrl;
    FhisUtil util;
    private String defaultSniffUrl = "http://sniff.gslb.example";
    /**
     * Reset to 0 and then set to 1 by the request callbacks, raised by each retry task, and
     * compared by AmIOnCallback against the limits 2 and 6.
     */
    int amIOnAttempts = 0;
    /**
     * new Handler() binds to the looper of the constructing thread, so the authenticator must be
     * built on a thread with a looper, and the retry tasks run on that thread.
     */
    final Handler handler = new Handler();


    /**
     * util is assigned only here, since the delegated constructor sets no fields. Every helper
     * call depends on this constructor having run.
     */
    public FHISAuthenticator() {
        this("FHISAuthenticator", "OM.FHISAuthenticator");
        this.util = new FhisUtil();
    }

    protected FHISAuthenticator(String name, String logTag) {
    }

    /**
     * Fetches lookupUrl instead of reusing the captured page source. Jsoup follows redirects, so
     * the document's base URI is where the fetch ended. The result is null on any failure.
     */
    private Document getJsoupDocument() {
        return this.util.getJsoupObject(this.lookupUrl);
    }

    /**
     * Relative form actions are resolved against this URL. It is null when the document is null or
     * its base URI is not a valid URL.
     */
    private URL loadBaseUrl(Document jsoupDocument) {
        URL base_url;
        if (jsoupDocument != null) {
            base_url = this.util.findBaseUrl(jsoupDocument, this.lookupUrl);
        } else {
            AppLogger.info("OM.FHISAuthenticator", "Jsoup could not read the document/html page source");
            base_url = null;
        }

        return base_url;
    }

    /**
     * getActionMethod yields only get or post in some case, so one of the two branches runs. Its
     * callback starts the amIOn probes when the request succeeds.
     */
    private void sendRequest(URL url, HttpParams params, String method) {
        HttpClient instance_apache_request = new ApacheRequestFactory().getApacheInstance(StoragePaths.appTag);
        String url_string = url.toString();
        instance_apache_request.setFollowHttpRedirects(true);
        String params_string = params.toString();
        GetRequestCallback callback;
        PostRequestCallback post_callback;
        // request type: 1 = POST, 0 = GET
        if (method.equalsIgnoreCase("post")) {
            post_callback = new PostRequestCallback(this);
            instance_apache_request.sendHttpRequest(url_string, 1, params_string, post_callback);
        } else if (method.equalsIgnoreCase("get")) {
            callback = new GetRequestCallback(this);
            instance_apache_request.sendHttpRequest(url_string, 0, params_string, callback);
        }
    }

    /**
     * Returns true when at least one of action URL, params and method was extracted. No matching
     * element gives 22004 and all three missing gives 22007. A null base URL is only logged and
     * returns false without any notification.
     */
    private boolean processLoginForm(String selectedTag, Document jsoupdocument, URL url) {
        boolean loginFormReady = false;
        Element loginForm = this.util.extractLoginContent(jsoupdocument, selectedTag);
        this.loginInfo.addLeafAccumulator(new LeafAccumulator("selectedTag", selectedTag));
        if (loginForm != null) {
            if (url != null) {
                this.actionUrl = this.util.getActionUrl(loginForm, url);
                this.actionParams = this.util.getActionUrlParams(jsoupdocument);
                this.actionMethod = this.util.getActionMethod(loginForm);
                AppLogger.debug("OM.FHISAuthenticator", new Object[]{" URL: ", this.actionUrl, " PARAMS: ", this.actionParams.toString(), " METHOD: ", this.actionMethod});
                this.loginInfo.addLeafAccumulator(new LeafAccumulator("loginUrl", this.actionUrl.toString()));
                this.loginInfo.addLeafAccumulator(new LeafAccumulator("loginUrlParams", this.actionParams.toString()));
                this.accumulator.addAccumulator(this.loginInfo);
                if (this.actionUrl == null && this.actionParams == null && this.actionMethod == null) {
                    this.loginInfo.addLeafAccumulator(new LeafAccumulator("sqmFhisErrorCode", Integer.toString(22007)));
                    FHISAuthNotification notification = new FHISAuthNotification(22007);
                    this.notifyConnectionManager(notification);
                } else {
                    loginFormReady = true;
                }
            } else {
                AppLogger.error("OM.FHISAuthenticator", "redirect/captive page url not found");
            }
        } else {
            this.loginInfo.addLeafAccumulator(new LeafAccumulator("sqmFhisErrorCode", Integer.toString(22004)));
            FHISAuthNotification notification = new FHISAuthNotification(22004);
            this.notifyConnectionManager(notification);
        }

        return loginFormReady;
    }

    /**
     * Returns the first amIOn entry's URL, or defaultSniffUrl when the list is empty. Later
     * entries are used only for response matching.
     */
    public final String getLookupUrl(ArrayList amIOnList) {
        String uri_str = this.defaultSniffUrl;
        if (amIOnList.size() == 0) {
            AppLogger.error("OM.FHISAuthenticator", String.format("No sniff URL configured, using default: %s", this.defaultSniffUrl));
        } else {
            uri_str = ((AmIOnEntry) amIOnList.get(0)).getUrl();
        }

        return uri_str;
    }

    @Override
    public final void initialize() {
    }

    /**
     * Each check that finds nothing records its own code and broadcasts it: 22002 for no captured
     * page source, 22006 for no network data, 22001 for no profile for this SSID/BSSID, and 22003
     * for no auto-play config for the matched action id. A matched pattern picks the form through
     * the auto-play config, while no match falls back to the last form on the page.
     */
    @Override
    public final void login(AuthResult param) {
        // Any exception is only logged, so a login that throws ends with no event broadcast.
        try {
            AppLogger.logDiagInfoEx("OM.FHISAuthenticator", "******** LOGIN ********");
            // The argument must be a PreAuthResult. Any other AuthResult throws
            // ClassCastException, which the catch only logs.
            PreAuthResult preAuthResult = (PreAuthResult) param;
            NetworkInfo2 fhisNetworkInfo = preAuthResult.getFhisLoginData();
            String pageSourceCode = preAuthResult.getPreAuthResponseBody();
            NetworkDataMap fhisNetworkDataMap = fhisNetworkInfo.getFhisNetworkData();
            String ssid = fhisNetworkInfo.getSsid();
            String bssid = fhisNetworkInfo.getBssid();
            // These are set first so the callbacks and retry tasks started later use this login's
            // list and URL.
            this.amIOnList = preAuthResult.getAmIOnList();
            this.lookupUrl = this.getLookupUrl(this.amIOnList);
            this.loginInfo = new Accumulator("FhisLoginInfo");
            this.loginInfo.addLeafAccumulator(new LeafAccumulator("ssid", ssid));
            this.loginInfo.addLeafAccumulator(new LeafAccumulator("bssid", bssid));
            if (pageSourceCode != null) {
                this.loginInfo.addLeafAccumulator(new LeafAccumulator("CaptivePageSource", pageSourceCode));
                if (fhisNetworkDataMap != null) {
                    ProfileDataRegistry fhisProfileDataRegistry = this.util.ifSsidBssidExists(fhisNetworkDataMap, ssid, bssid);
                    if (fhisProfileDataRegistry != null) {
                        SuccessData fhisSuccessData = this.util.getFhisSuccessParams(fhisProfileDataRegistry, pageSourceCode);
                        if (fhisSuccessData != null) {
                            this.loginInfo.addLeafAccumulator(new LeafAccumulator("regexMatch", Boolean.toString(true)));
                            AutoPlayConfig autoPlayConfig = this.util.ifActionIDExists(fhisProfileDataRegistry, fhisSuccessData, ssid);
                            this.loginInfo.addLeafAccumulator(new LeafAccumulator("actionId", fhisSuccessData.getActionid()));
                            boolean url_params_exists;
                            if (autoPlayConfig != null) {
                                String replay = autoPlayConfig.getReplay();
                                PlayAction fhisPlayAction = autoPlayConfig.getFhisAutoPlayAction();
                                // A failed refetch leaves url_params_exists false with only a log
                                // entry, and no code is recorded.
                                Document jsoupDocument = this.getJsoupDocument();
                                if (jsoupDocument != null) {
                                    URL page_base_url = this.loadBaseUrl(jsoupDocument);
                                    // Both values are null unless the config's replay is "false",
                                    // and then findSeletTag yields "form". For example, replay
                                    // "false" with type "button" and id "go" gives the selector
                                    // "button#go".
                                    String formIndex = this.util.getAutoPlayActionType(replay, fhisPlayAction);
                                    String formId = this.util.getAutoPlayActionId(replay, fhisPlayAction);
                                    String tags_extracted = this.util.findSeletTag(formIndex, formId);
                                    url_params_exists = this.processLoginForm(tags_extracted, jsoupDocument, page_base_url);
                                } else {
                                    url_params_exists = false;
                                }
                            } else {
                                this.loginInfo.addLeafAccumulator(new LeafAccumulator("sqmFhisErrorCode", Integer.toString(22003)));
                                FHISAuthNotification missingActionNotification = new FHISAuthNotification(22003);
                                this.notifyConnectionManager(missingActionNotification);
                                url_params_exists = false;
                            }

                            if (url_params_exists) {
                                this.sendRequest(this.actionUrl, this.actionParams, this.actionMethod);
                            } else {
                                AppLogger.error("OM.FHISAuthenticator", "Fhis url and/or params required to get online does not exists");
                            }
                        } else {
                            AppLogger.info("OM.FHISAuthenticator", "Regex does not exists in fhis database");
                            this.loginInfo.addLeafAccumulator(new LeafAccumulator("regexMatch", Boolean.toString(false)));
                            // Refetches the page and selects with plain "form", so
                            // extractLoginContent takes the last form in the document.
                            Document data_sended = this.getJsoupDocument();
                            String tags_extracted = "form";
                            boolean second_attempt_params_exists = this.processLoginForm(tags_extracted, data_sended, this.loadBaseUrl(data_sended));
                            if (second_attempt_params_exists) {
                                this.sendRequest(this.actionUrl, this.actionParams, this.actionMethod);
                            } else {
                                AppLogger.error("OM.FHISAuthenticator", "Fhis url and/or params required to get online does not exists");
                            }
                        }
                    } else {
                        this.loginInfo.addLeafAccumulator(new LeafAccumulator("sqmFhisErrorCode", Integer.toString(22001)));
                        FHISAuthNotification unknownNetworkNotification = new FHISAuthNotification(22001);
                        this.notifyConnectionManager(unknownNetworkNotification);
                    }
                } else {
                    this.loginInfo.addLeafAccumulator(new LeafAccumulator("sqmFhisErrorCode", Integer.toString(22006)));
                    FHISAuthNotification missingDataNotification = new FHISAuthNotification(22006);
                    this.notifyConnectionManager(missingDataNotification);
                }
            } else {
                this.loginInfo.addLeafAccumulator(new LeafAccumulator("sqmFhisErrorCode", Integer.toString(22002)));
                FHISAuthNotification missingPageNotification = new FHISAuthNotification(22002);
                this.notifyConnectionManager(missingPageNotification);
            }
        } catch (Exception ex) {
            AppLogger.error("OM.FHISAuthenticator", ex.getMessage());
        }

    }

    @Override
    public final void logoff(String network) {
    }

    /**
     * Attaches loginInfo to the accumulator before broadcasting, so listeners can reach the
     * recorded codes. It is called from login and from the callbacks when later replies arrive.
     */
    protected final void notifyConnectionManager(AuthNotification param) {
        this.accumulator.addAccumulator(this.loginInfo);
        OMAuthenticatorEvent authenticatorEvent = new OMAuthenticatorEvent(param);
        EventCenter.getInstance().broadcast(authenticatorEvent);
    }

    @Override
    public final void setAccumulator(Accumulator param) {
        this.accumulator = param;
    }

    @Override
    public final void setAuthRetryEnabled(boolean param) {
    }

    @Override
    public final void setUserCreds(String userName, String passwrd) {
    }

    @Override
    public final void uninitialize() {
    }

}
