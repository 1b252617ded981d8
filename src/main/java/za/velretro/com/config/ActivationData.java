/*
 * The base reader calls processXml for each parse event. At every end tag directly under
 * ActivationData, the element's text is stored in a map under the element's name. The getters read
 * that map and give null for any element the data lacked. JobData's CDATA arrives as one text
 * value and is kept unparsed here.
 */
package za.velretro.com.config;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The activation data the web activation page hands to the app:
 * <pre>
 * &lt;ActivationData&gt;
 *   &lt;ProfileId/&gt; &lt;Pin/&gt; &lt;Username/&gt; &lt;Password/&gt; &lt;Prefix/&gt; &lt;Domain/&gt; &lt;CredType/&gt; &lt;Email/&gt;
 *   &lt;JobData&gt;&lt;![CDATA[&lt;UpdateResponse&gt;...&lt;/UpdateResponse&gt;]]&gt;&lt;/JobData&gt;
 * &lt;/ActivationData&gt;
 * </pre>
 */
public final class ActivationData extends XmlConfigReader {
    private final Map<String, String> values = new HashMap<String, String>();

    @Override
    final boolean processXml(XmlPullParser parser) throws XmlPullParserException {
        if (parser.getEventType() == XmlPullParser.END_TAG) {
            // The path uses the current element's own name, so any direct child of the root is
            // stored, even names that no getter reads.
            String[] path = { "ActivationData", parser.getName() };
            if (isCurrentPath(path)) {
                // A repeated element overwrites the earlier value, so the last one wins.
                values.put(parser.getName(), getText());
            }
        }
        return true;
    }

    public final String getProfileId() {
        return values.get("ProfileId");
    }

    public final String getPin() {
        return values.get("Pin");
    }

    public final String getUsername() {
        return values.get("Username");
    }

    public final String getPassword() {
        return values.get("Password");
    }

    public final String getPrefix() {
        return values.get("Prefix");
    }

    public final String getDomain() {
        return values.get("Domain");
    }

    public final String getCredType() {
        return values.get("CredType");
    }

    public final String getActivationEmail() {
        return values.get("Email");
    }

    public final String getJobData() {
        return values.get("JobData");
    }
}
