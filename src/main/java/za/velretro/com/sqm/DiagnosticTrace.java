package za.velretro.com.sqm;

import android.util.Base64;
import android.util.Pair;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.ZipUtil;

/**
 * The DiagnosticTrace is responsible for tracking diagnostic trace and
 * formatting them so the entire stack can be written into a
 * blob field
 */
public final class DiagnosticTrace {

    // ---------------------------------------------------------------------
    // Private Constants
    // ---------------------------------------------------------------------
  
    private final String linkKey = "Link";
    /**
     * Short keys keep the blob small; the readers of the blob depend on these exact names.
     */
    private final String ssidKey = "SSID";
    private final String sigKey = "Sig";
    private final String secKey = "Sec";
    private final String apMacKey = "apmac";
    private final String ipKey = "IP";
    private final String nicKey = "NIC";
    private final String dnsKey = "DNS";
    private final String dhcpKey = "DHCP";
    private final String gatewayKey = "GW";
    private final String amionKey = "AmION";
    private final String urlKey = "URL";
    private final String responseKey = "Resp";
    private final String userAgentKey = "UA";
    private final String statusKey = "Stat";
    private final String proxyKey = "Proxy";
    private final String authKey = "Auth";
    private final String probeKey = "P";
    private final String directionKey = "Dir";
    private final String disconnectKey = "Dis";
    private final String attemptKey = "A";
    private final String loginKey = "Login";
    private final String loginPollKey = "LoginPoll";
    private final String postAuthAmionKey = "PostAuthAmION";

    // ---------------------------------------------------------------------
    // Private Members
    // ---------------------------------------------------------------------
    final String tag = this.getClass().getSimpleName();
    /**
     * Newest first, because entries are added at the front.
     */
    LinkedList<Pair<String, JSONObject>> entries = new LinkedList<Pair<String, JSONObject>>();
    
    // ---------------------------------------------------------------------
    // Public methods
    // ---------------------------------------------------------------------

    /**
     * Find an item in the stack and return it if found.
     * If not found, we return null.
     */
    final JSONObject findEntry(String str) {
        JSONObject obj = null;
        for (Pair<String, JSONObject> entry : entries) {
            // There is no early exit, so the last match is returned, which is the oldest entry
            // with that key.
            if (str.compareTo(entry.first) == 0) {
                obj = entry.second;
            }
        }
        return obj;
    }

    /**
     *
     * @param wasPostLoginFlag true to store the entry under the AmION key, false under PostAuthAmION
     * @param url AmION URL
     * @param userAgent User agent
     * @param response AmION HTTP response
     * @param status Completion status
     * @param isProxied Stored under the Proxy key
     */
    final void addEntry(boolean wasPostLoginFlag, String url, String userAgent, String response, int status, boolean isProxied) {
        JSONObject obj = null;
        // True maps to AmION and false to PostAuthAmION, the opposite of what the flag name
        // suggests.
        String key = wasPostLoginFlag ? amionKey : postAuthAmionKey;

        obj = new JSONObject();
        // The entry is put in the list before being filled, so it is kept even if a put fails.
        entries.addFirst(new Pair<String, JSONObject>(key, obj));

        try {
            obj.put(urlKey, url);
            obj.put(userAgentKey, userAgent);
            obj.put(responseKey, response);
            obj.put(statusKey, status);
            obj.put(proxyKey, isProxied);
        } catch (JSONException e) {
            AppLogger.e(tag, e.getMessage());
        }
    }

    /**
     * Indicates whether an 'Error' entry exists in the stack
     */
    public final boolean hasError() {
        // Nothing shown here adds an "Error" entry, so this depends on entries added elsewhere.
        boolean found = findEntry("Error") != null;
        return found;
    }
    
    /**
     * Convert the stack into a compressed, Base64-encoded blob
     * @return Base64 string
     */
    @Override
    public final String toString() {
        String diagStr = "";
        JSONObject obj;

        if (hasError()) {
            AppLogger.i("SQMDiag", "has error");
        }

        obj = new JSONObject();
        try {
            JSONObject trace = new JSONObject();
            obj.put("Trace", trace);
            for (Pair<String, JSONObject> entry: entries) {
                // Only the first entry seen for a key is kept, and since the list is newest first,
                // that is the latest entry.
                JSONObject valObj = trace.isNull(entry.first) ? (JSONObject)entry.second : null;

                if (valObj != null) {
                    trace.put(entry.first, valObj);
                }
            }
        } catch (JSONException e) {
            AppLogger.e(tag, e.getMessage());
            return diagStr;
        }

        // The JSON is zipped and then Base64 encoded with NO_WRAP, so the blob has no line breaks.
        byte[] unencoded = ZipUtil.compress(obj.toString());
        String base64Str = android.util.Base64.encodeToString(unencoded, android.util.Base64.NO_WRAP);

        // Blobs of 4000 characters or more are dropped and an empty string is returned instead of
        // a cut-down blob.
        if (base64Str.length() < 4000) {
            diagStr = base64Str;
        } else {
            AppLogger.i(tag, "Discarding Diagnostis stack as the length of blob is greater than 4000 bytes.");
        }

        return diagStr;
    }
}
