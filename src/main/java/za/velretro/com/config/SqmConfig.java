/*
 * Captures the text of six known children of ServiceInterface when their end tags are reached,
 * each into its own field, and ignores any other child. The getters return that text, or null when
 * the element was absent. getUpdateUrl builds a job-list query from the update URL, using
 * ConfigManager's update URL when this file gave none.
 */
package za.velretro.com.config;

import java.net.URLEncoder;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import za.velretro.com.Util.App;
import za.velretro.com.Util.StringUtils;

/**
 * Reads ServiceInterface.XML: the service URLs a profile may set. Absent ones fall back to the
 * server URLs of profileconfig.
 * <pre>
 * &lt;ServiceInterface&gt;
 *   &lt;SQMClientURL/&gt; &lt;SQMConnectionQualityURL/&gt; &lt;SQMFalsePositiveURL/&gt;
 *   &lt;SQMConnectionURL/&gt; &lt;SQMFhisURL/&gt; &lt;UpdateURL/&gt;
 * &lt;/ServiceInterface&gt;
 * </pre>
 */
final class SqmConfig extends XmlConfigReader {
    private String sqmClientUrl;
    private String sqmConnectionQualityUrl;
    private String sqmUrl;
    private String sqmConnectionUrl;
    private String sqmFhisUrl;
    private String updateUrl;

    @Override
    final boolean processXml(XmlPullParser parser) throws XmlPullParserException {
        if (parser.getEventType() == XmlPullParser.END_TAG) {
            String[] path = { "ServiceInterface", parser.getName() };
            // Only direct children of ServiceInterface pass this check, and nested elements are
            // skipped.
            if (isCurrentPath(path)) {
                String name = parser.getName();
                if (name.equals("SQMClientURL")) {
                    // Unlike ServerConfig, the text is stored without trimming.
                    sqmClientUrl = getText();
                } else if (name.equals("SQMConnectionQualityURL")) {
                    sqmConnectionQualityUrl = getText();
                } else if (name.equals("SQMFalsePositiveURL")) {
                    // The SQMFalsePositiveURL element is stored in sqmUrl and returned by
                    // getSqmUrl.
                    sqmUrl = getText();
                } else if (name.equals("SQMConnectionURL")) {
                    sqmConnectionUrl = getText();
                } else if (name.equals("SQMFhisURL")) {
                    sqmFhisUrl = getText();
                } else if (name.equals("UpdateURL")) {
                    updateUrl = getText();
                }
            }
        }
        return true;
    }

    public final String getSqmClientUrl() {
        return sqmClientUrl;
    }

    public final String getSqmConnectionQualityUrl() {
        return sqmConnectionQualityUrl;
    }

    public final String getSqmUrl() {
        return sqmUrl;
    }

    public final String getSqmConnectionUrl() {
        return sqmConnectionUrl;
    }

    public final String getSqmFhisUrl() {
        return sqmFhisUrl;
    }

    /**
     * The job-list URL of an update: same query as the provisioning one, with the installed
     * profile's version.
     */
    public final String getUpdateUrl(String clientId, String profileId, String version, boolean test) {
        // A null or empty value counts as unset and falls back to the ConfigManager value.
        String base = StringUtils.isNullOrEmpty(updateUrl)
                ? ConfigManager.getInstance(App.getContext()).getUpdateURL() : updateUrl;
        return base + "?id=" + URLEncoder.encode(clientId) + "&profileid=" + URLEncoder.encode(profileId + ".V" + version)
                + "&test=" + (test ? "true" : "false");
    }
}
