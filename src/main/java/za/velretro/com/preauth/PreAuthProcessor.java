package za.velretro.com.preauth;

import com.xml.libxml2.LibXml2Jni;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import za.velretro.com.Util.App;
import za.velretro.com.Util.AmIOnEntry;
import za.velretro.com.Util.AppConfig;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.config.ConfigManager;
import za.velretro.com.http.HttpClient;
import za.velretro.com.t.model.PreAuthCondition;
import za.velretro.com.t.model.ProfileHolder;
import za.velretro.com.t.model.Result;
import za.velretro.com.q.http.HttpResponse;

/**
 * Handler for user attempts to join an SSID.
 */
public final class PreAuthProcessor {
	/**
	 * Created lazily with no locking, so it assumes calls come from a single thread.
	 */
	private static PreAuthProcessor instance = null;
	/**
	 * Set to false once the fallback URL is used, and never set back to true.
	 */
	private boolean usingNetworkList = true;
	private AmIOnEntry currentNetwork;

	PreAuthCallback  callback;

	/**
	 * Grows on every call so successive checks rotate through the list. For example, with 3
	 * entries the calls use indices 0, 1, 2, 0 and so on.
	 */
	private int networkIndex;
	/**
	 * Meta refresh hops followed in the current processing, at most 3.
	 */
	int metaRefreshCount;

    private HashMap matchedActions = new HashMap();
    private HashMap conditionResults = new HashMap();

	private PreAuthProcessor() {
	}

	/**
	 * Start an HTTP request to the given URL.
	 */
    void sendPreAuthRequest(String url, boolean allowHtmlRedirect) {
        // The handler holds the processor only weakly, so a discarded processor gets no callback.
        PreAuthResponseHandler handler = new PreAuthResponseHandler(this,
                allowHtmlRedirect);

        HttpClient httpClient = handler.httpClient;
        httpClient.setAllowHtmlRedirect(allowHtmlRedirect);
        httpClient.setFollowHttpRedirects(true);
        httpClient.setLogResponseData(false);
        AppLogger.i("HttpResponseHandler", "PreAuthProcessor http request");
        httpClient.sendHttpRequest(url, 0, "");
    }

    /**
     * Finds the pattern anywhere in the response. An invalid pattern is logged and counts as no
     * match.
     */
    private static boolean matchesRegex(String pattern, String response) {
        boolean result = false;
        try {
            Pattern r = Pattern.compile(pattern);
            Matcher m = r.matcher(response);
            if (m.find()) {
                result = true;
            }
        } catch(Exception ex) {
            AppLogger.e("PreAuthProcessor", ex.getMessage());
        }
        return result;
    }

    /**
     * The state "exists" tests only that the node is present, while "matches" also compares the
     * node's value. Any other state yields false.
     */
    private static boolean evaluateHtmlNodeCondition(String xpath, String conditionState, String value, String response) {
        boolean result = false;
        try {
            if (conditionState.equalsIgnoreCase("exists")) {
                result = LibXml2Jni.getIsHtmlNodeExists(response, xpath);
            } else if (conditionState.equalsIgnoreCase("matches")) {
                result = LibXml2Jni.getIsHtmlNodeWithValueExists(response, xpath, value);
            } else {
                // warning undefined conditionState
                AppLogger.w("PreAuthProcessor", "Invalid condition state:", conditionState);
            }
        } catch(Exception ex) {
            AppLogger.e("PreAuthProcessor", ex.getMessage());
        }
        return result;
    }

    private static boolean evaluateCondition(PreAuthCondition preAuthCondition, String response) {
        boolean result = false;
        try {
            // Any exception, such as a null type, is caught and the condition counts as false.
            String conditionType = preAuthCondition.type.toLowerCase(Locale.US);

            if (conditionType.equalsIgnoreCase("regex")) {
                result = matchesRegex(preAuthCondition.value, response);
            } else if (conditionType.equalsIgnoreCase("xpath")) {
                result = evaluateHtmlNodeCondition(preAuthCondition.path, preAuthCondition.state, preAuthCondition.value, response);
            } else {
                // invalid conditionType
                AppLogger.w("PreAuthProcessor", "Invalid conditionType:", conditionType);
            }

        } catch(Exception ex) {
            AppLogger.e("PreAuthProcessor", ex.getMessage());
        }
        return result;
    }

	public static PreAuthProcessor getInstance() {
		if (instance == null) {
			instance = new PreAuthProcessor();
		}
		return instance;
	}

	/**
	 * Start pre-authentication processing
	 * 
	 * @param allowHtmlRedirect
	 *            Whether HTML meta refresh redirections should be followed or not.
	 * @param callback
	 *            Receives the response when processing finishes.
	 */
	public final void doPreAuthProcessing(boolean allowHtmlRedirect, PreAuthCallback callback) {
		// Replaces any earlier callback, so only the latest caller is notified.
		this.callback = callback;
		metaRefreshCount = 0;
        String url;
        ArrayList networkList = ConfigManager.getInstance(App.getContext()).getAmIOnList();
        // The check uses the configured list first, and the single configured URL only when the
        // list is empty.
        if (networkList.size() > 0) {
            // Select the next amIOnNetwork to check
            currentNetwork = (AmIOnEntry)networkList.get((networkIndex++) % networkList.size());
            url = currentNetwork.getUrl();
        } else {
            url = AppConfig.getAmIOnUrl();
            usingNetworkList = false;
        }
		// The reply reaches the callback later, asynchronously.
		sendPreAuthRequest(url, allowHtmlRedirect);
	}

    /**
     * Given a ssid and bssid, return whatever action should be handled on the
     * join.
     */
    public final ProfileHolder getPreAuthAction(String ssid, String bssid, HttpResponse response) {
        try {
            Result preAuthNetwork = getPreAuthNetworkDefinition(ssid);
            if (preAuthNetwork != null && response != null) {
                PreAuthAttempt preAuthAttempt = new PreAuthAttempt(this, ssid,
                        bssid);
                String responseBody = response.getResponseBody();
                String checkResponse;
                // Compares against the expected body for whichever URL was requested last.
                if (usingNetworkList) {
                    checkResponse = this.currentNetwork.getResponse();
                } else {
                    checkResponse = AppConfig.getAmIOnResponse();
                }
                AppLogger.logDiagInfo("PreAuthProcessor", "SSID:", preAuthAttempt.ssid, "BSSID:", preAuthAttempt.bssid, "Gateway landing page: ", responseBody);
                // A body without the expected marker means a gateway intercepted the request, so
                // the pass criteria are evaluated.
                if (!responseBody.contains(checkResponse)) {
                    AppLogger.i("PreAuthProcessor", "Received gateway landing page");
                    // Cached results belong to one response body only, so they are cleared before
                    // each evaluation.
                    matchedActions.clear();
                    conditionResults.clear();
                    for (ProfileHolder profileHolder : preAuthNetwork.items) {
                        //get the passCriteria
                        String sPassCriteria = profileHolder.label;
                        // The pass criteria are dot-separated tokens, each one a condition name or
                        // an operator. For example, "a.AND.NOT.b".
                        String[] tokens = sPassCriteria.split("\\.");

                        // profileHolder =>
                        // Each profile has:
                        // - label (pass criteria)
                        // - action to perform when pass criteria is matched

                        // Process passCriteria to
                        // - evaluate logic
                        // - find conditions that correspond to each token
                        // For each condition -> check it and store result
                        if (tokens != null) {
                            Boolean evaluationResult = false;
                            Boolean bIsCriteriaValid = true;
                            ArrayList vsInfixExpression = new ArrayList();

                            for (String token : tokens) {
                                //parse the token to get a condition corresponding to it

                                // Check if condition is from a known list.
                                // If it does not exist there is no point to evaluate
                                // Consider it as false and break out of the current
                                // token parsing. Result will be false.
                                PreAuthCondition preAuthCondition = ConfigManager.getInstance(App.getContext()).getPreAuthCondition(token);
                                if (preAuthCondition != null) {
                                    Boolean bResult = false;

                                    // Check if condition result already exists
                                    if (conditionResults.containsKey(token)) {
                                        bResult = (Boolean) conditionResults.get(token);
                                    } else {
                                        // Do evaluation, store result for later reference
                                        bResult = evaluateCondition(preAuthCondition, responseBody);
                                        conditionResults.put(token, bResult);
                                    }
                                    vsInfixExpression.add(bResult.toString());
                                    AppLogger.i("PreAuthProcessor", "Condition: ", token, " evaluationResult: ",
                                            bResult.toString());
                                } else {
                                    // Not an error if operator
                                    if(ExpressionEvaluator.isOperator(token)) {
                                        vsInfixExpression.add(token);
                                    } else {
                                        // Something wrong, process to be ignored
                                        bIsCriteriaValid = false;
                                        AppLogger.w("PreAuthProcessor", "Invalid Passcriteria token, evaluation will fail, Invalid" +
                                                "token: ", token);
                                        // An unknown token makes the whole criterion false, so
                                        // nothing is evaluated for this profile.
                                        break;
                                    }
                                }
                            }

                            evaluationResult = (bIsCriteriaValid) ? ExpressionEvaluator.evalInfix((String[])vsInfixExpression.toArray(new String[vsInfixExpression.size()])) : false;

                            AppLogger.i("PreAuthProcessor", "PassCriteria: ", sPassCriteria, " CriteriaSatisfied: ",
                                    evaluationResult.toString());

                            if (evaluationResult) {
                                // passCriteria is satisfied
                                // get profileHolder literal and put in matchedActions list
                                ArrayList vActions = (ArrayList) matchedActions.get(preAuthAttempt.bssid);

                                if(vActions != null) {
                                    vActions.add(profileHolder);
                                } else {
                                    vActions = new ArrayList();
                                    vActions.add(profileHolder);
                                }
                                matchedActions.put(preAuthNetwork.title, vActions);

                                // SUCCESS CONDITION
                                // Found a match - exit loop, stop processing
                                break;
                            }
                        }
                    }
                } else {
                    // Internet is reachable
                    AppLogger.i("PreAuthProcessor", "Internet is reachable");
                }
                String ssid1 = preAuthAttempt.ssid;
                Result preAuthNetwork1 = getPreAuthNetworkDefinition(ssid1);
                ArrayList vList = (preAuthNetwork1 == null) ? null : (ArrayList) matchedActions
                        .get(ssid1);
                if (vList != null && vList.size() > 0) {
                    return (ProfileHolder) vList.get(0);
                }
            }
        } catch (Exception ex) {
            // Any failure is logged and no action is returned.
            AppLogger.e("PreAuthProcessor", "getPreAuthAction:", ex.getMessage());
        }
        return null;
    }


	/**
	 * Get the PreAuthNetwork definition for an SSID.
	 */
	public final Result getPreAuthNetworkDefinition(String szSSID) {
		return ConfigManager.getInstance(App.getContext()).getPreAuthNetwork(szSSID);
	}


}
