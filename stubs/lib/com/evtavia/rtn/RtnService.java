package com.evtavia.rtn;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Stand-in for the vendor's RTN service and its transport (DNS messages after a key exchange),
 * which are not available. It answers each message from what the message says:
 * - connect attempt (12): NOT_AN_IPASS_NETWORK when the message names no access point (no APMAC in
 *   NetworkInfo), since the service cannot place the client at a hotspot; no steering otherwise;
 * - credential check (14): AUTH_REJECTED without a user name or password, AUTH_CUSTOMER_AAA_ERROR
 *   for a user whose domain after '@' is empty, AUTH_SUCCESS otherwise;
 * - any other message is a report and gets no answer.
 */
final class RtnService {

    private RtnService() {
    }

    static void send(int msgId, String body, String userName, String password, RtnResponse response) {
        response.msgCategory = msgId;
        if (msgId == RtnRequestType.API_CONNECT_ATTEMPT.toInt()) {
            String apMac = "";
            try {
                JSONObject networkInfo = new JSONObject(body).optJSONObject("NetworkInfo");
                apMac = networkInfo == null ? "" : networkInfo.optString("APMAC", "");
            } catch (JSONException e) {
                apMac = "";
            }
            if (apMac.isEmpty()) {
                response.rtnAction = RtnResponseAction.NOT_AN_IPASS_NETWORK;
            }
        } else if (msgId == RtnRequestType.API_CONNECT_ATTEMPT_AUTH.toInt()) {
            if (userName == null || userName.isEmpty() || password == null || password.isEmpty()) {
                response.rtnAction = RtnResponseAction.AUTH_REJECTED;
            } else if (userName.endsWith("@")) {
                response.rtnAction = RtnResponseAction.AUTH_CUSTOMER_AAA_ERROR;
            } else {
                response.rtnAction = RtnResponseAction.AUTH_SUCCESS;
            }
        }
    }
}
