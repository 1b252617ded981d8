package za.velretro.com.inr;

import za.velretro.com.Util.App;
import za.velretro.com.Util.StringUtils;
import za.velretro.com.accumulator.Accumulator;
import za.velretro.com.config.ConfigManager;
import za.velretro.com.http.HttpCallback;
import za.velretro.com.http.HttpClient;
import za.velretro.com.http.HttpResponse;

/**
 * Reports how the app rated a network it attached to (its INR: confidences and what it knew of
 * the network) to the network-rating database at the profile's CDB upload URL.
 */
public final class InrReporter implements HttpCallback {

    private static final String[] FIELDS = {"dirConfidence", "overallConfidence", "appVisibility",
            "historyAvailability", "hotspotAvailability", "hotspotListing"};

    private final HttpClient httpClient = new HttpClient(this, "OM.INR");

    private InrReporter() {
    }

    /** Sends the INR of one attachment; nothing is sent when the profile names no upload URL. */
    public static void sendINR(String ssid, Accumulator connection) {
        String url = ConfigManager.getInstance(App.getContext()).getCdbUploadUrl();
        if (StringUtils.isNullOrEmpty(url) || connection == null) {
            return;
        }
        // The SSID is XML-escaped so markup characters in it cannot break the record.
        StringBuilder record = new StringBuilder("<inr><ssid>").append(StringUtils.XmlEscape(ssid)).append("</ssid>");
        for (String field : FIELDS) {
            // Every field is always written, in FIELDS order, even when the accumulator has no
            // value for it.
            record.append('<').append(field).append('>')
                    .append(StringUtils.XmlEscape(StringUtils.null2Empty(connection.getValue(field))))
                    .append("</").append(field).append('>');
        }
        record.append("</inr>");
        // A new reporter is made for each send, so each request has its own client and callback.
        InrReporter reporter = new InrReporter();
        reporter.httpClient.setContentType("text/xml");
        // Method 1 is POST.
        reporter.httpClient.sendHttpRequest(url, 1, record.toString());
    }

    /**
     * The result is ignored: nothing is logged or sent again.
     */
    @Override
    public void httpInterfaceCallback(HttpResponse response) {
    }
}
