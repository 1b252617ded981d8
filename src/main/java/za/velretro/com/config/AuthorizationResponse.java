/*
 * Parses an authorization response document by reacting only to closing tags. When a tag closes,
 * the current element path is compared with five fixed paths, and the text from getText is stored
 * in the matching field. Callers read the parsed values through the getters after the base reader
 * has run. Any field whose element is absent keeps its constructor default: getAction then returns
 * null, while getProfileId and getPin return an empty string.
 */
package za.velretro.com.config;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import za.velretro.com.Util.StringUtils;

public final class AuthorizationResponse extends XmlConfigReader {

    private final String rootTag        = "authorizationResponse";
    private final String resultTag      = "result";
    private final String actionTag      = "action";
    private final String profileTag     = "profile";
    private final String profileIdTag   = "profileId";
    private final String pinTag         = "pin";
    private final String reasonTag      = "reason";

    /**
     * Each path lists element names from the root down, so profileId matches only when it is
     * nested in profile inside authorizationResponse.
     */
    private final String[] resultPath   = { rootTag, resultTag };
    private final String[] actionPath   = { rootTag, actionTag };
    private final String[] profileIdPath= { rootTag, profileTag, profileIdTag };
    private final String[] pinPath      = { rootTag, profileTag, pinTag };
    private final String[] reasonPath   = { rootTag, reasonTag };

    private final String authorizedValue    = "Authorized";

    private String profileId;
    private String pin;
    private String reason;
    private boolean authorized;
    private String action;

    public AuthorizationResponse() {

        authorized  = false;
        profileId   = "";
        pin         = "";
        reason      = null;
        action      = null;
    }

    public final String getAction() {

        return this.action;
    }

    public final String getPin() {
        return this.pin;
    }

    public final String getProfileId() {
        return this.profileId;
    }

    public final boolean isAuthorized() {
        return this.authorized;
    }

    @Override
    final boolean processXml(XmlPullParser parser) throws XmlPullParserException {

        switch (parser.getEventType()) {

            case XmlPullParser.END_TAG:

                if (this.isCurrentPath(this.resultPath)) {
                    // The comparison ignores case, so "authorized" or "AUTHORIZED" sets the flag.
                    // Any other text, such as "Rejected", leaves the flag unchanged, and nothing
                    // here sets it back to false once it is true.
                    if (this.getText().equalsIgnoreCase(this.authorizedValue)) {
                        this.authorized = true;
                    }
                } else if (this.isCurrentPath(this.actionPath)) {
                    this.action = this.getText();
                } else if (this.isCurrentPath(this.profileIdPath)) {
                    this.profileId = this.getText();
                } else if (this.isCurrentPath(this.pinPath)) {
                    this.pin = this.getText();
                } else if (this.isCurrentPath(this.reasonPath)) {
                    this.reason = this.getText();
                }
                break;
        }
        return true;
    }

    @Override
    public final String toString() {

        StringBuffer buff = new StringBuffer();
        // The result line shows Rejected whenever authorized is false, including when no result
        // element was seen. The pin is reduced to "empty" or "not empty", so its value never
        // appears in the text.
        buff.append("AuthorizationResponse [")
            .append("\n action\t= ").append(this.action)
            .append("\n reason\t= ").append(this.reason)
            .append("\n result\t= ").append(this.authorized ? this.authorizedValue : "Rejected")
            .append("\n profileid\t= ").append(this.profileId)
            .append("\n pin\t\t= ").append(StringUtils
                    .isNullOrEmpty(this.pin) ? "empty" : "not empty")
            .append("\n]");
        return buff.toString();
    }
}
