/*
 * Collects the text of each direct child of ServerConfig into a name-to-value map, taking each
 * value at the element's end tag, and each getter looks up one name in that map. Values are
 * trimmed before they are stored. A getter returns null for an element the file never contained. A
 * repeated element keeps the text of its last occurrence, because put overwrites the earlier
 * value.
 */
package za.velretro.com.config;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads R.raw.serverconfig, the server bases built into the app and the defaults for profiles
 * that leave their ids to it:
 * <pre>
 * &lt;ServerConfig&gt;
 *   &lt;ProfileServer&gt;http://host/profile/&lt;/ProfileServer&gt; &lt;ActivationServer/&gt; &lt;DataCollector/&gt;
 *   &lt;GcmRegistrationServer/&gt; &lt;DefaultProfileID/&gt; &lt;DefaultCompanyID/&gt; &lt;DefaultHSFHostname/&gt;
 *   &lt;RtnDnsHostname/&gt; &lt;RtnKeyExchangeUrl/&gt; &lt;CdbUploadUrl/&gt;
 * &lt;/ServerConfig&gt;
 * </pre>
 */
public final class ServerConfig extends XmlConfigReader {
    private final Map<String, String> values = new HashMap<String, String>();

    @Override
    final boolean processXml(XmlPullParser parser) throws XmlPullParserException {
        if (parser.getEventType() == XmlPullParser.END_TAG) {
            // The path is built from the tag being closed, so only a tag whose current path is
            // ServerConfig followed by that same name is stored; ServerConfig/ProfileServer is
            // kept, while a deeper nested element is skipped.
            String[] path = { "ServerConfig", parser.getName() };
            if (isCurrentPath(path)) {
                values.put(parser.getName(), getText().trim());
            }
        }
        return true;
    }

    /**
     * Each getter returns null when the file had no element of that name.
     */
    public final String getProfileServer() {
        return values.get("ProfileServer");
    }

    public final String getActivationServer() {
        return values.get("ActivationServer");
    }

    public final String getDataCollector() {
        return values.get("DataCollector");
    }

    public final String getGcmRegistrationServer() {
        return values.get("GcmRegistrationServer");
    }

    public final String getDefaultProfileID() {
        return values.get("DefaultProfileID");
    }

    public final String getDefaultCompanyID() {
        return values.get("DefaultCompanyID");
    }

    public final String getDefaultHSFHostname() {
        return values.get("DefaultHSFHostname");
    }

    public final String getRtnDnsHostname() {
        return values.get("RtnDnsHostname");
    }

    public final String getRtnKeyExchangeUrl() {
        return values.get("RtnKeyExchangeUrl");
    }

    public final String getCdbUploadUrl() {
        return values.get("CdbUploadUrl");
    }
}
