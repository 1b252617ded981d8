/*
 * At each end tag directly under UIConfig, the element's text goes into the field of the same
 * name. Other children, and anything nested deeper, are ignored. A repeated element keeps its last
 * value.
 */
package za.velretro.com.config;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads UIConfig.XML, the branding of a profile:
 * &lt;UIConfig&gt;&lt;Title/&gt;&lt;SplashScreen/&gt;&lt;LogoImage/&gt;&lt;NetworkAvailableMessage/&gt;&lt;/UIConfig&gt;
 */
final class BrandingConfig extends XmlConfigReader {
    private String title;
    private String splashScreen;
    /**
     * This field starts empty rather than null, so a file without LogoImage still yields a string;
     * the other fields stay null when absent.
     */
    private String logoImage = "";
    private String networkAvailableMessage;

    @Override
    final boolean processXml(XmlPullParser parser) throws XmlPullParserException {
        if (parser.getEventType() == XmlPullParser.END_TAG) {
            String[] path = { "UIConfig", parser.getName() };
            if (isCurrentPath(path)) {
                String name = parser.getName();
                // Names are matched case-sensitively, so a differently cased tag such as title is
                // skipped.
                if (name.equals("Title")) {
                    title = getText();
                } else if (name.equals("SplashScreen")) {
                    splashScreen = getText();
                } else if (name.equals("LogoImage")) {
                    logoImage = getText();
                } else if (name.equals("NetworkAvailableMessage")) {
                    networkAvailableMessage = getText();
                }
            }
        }
        return true;
    }

    public final String getTitle() {
        return title;
    }

    public final String getSplashScreen() {
        return splashScreen;
    }

    public final String getLogoImage() {
        return logoImage;
    }

    public final String getNetworkAvailableMessage() {
        return networkAvailableMessage;
    }
}
