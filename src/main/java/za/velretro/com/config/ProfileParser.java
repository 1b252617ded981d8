/*
 * Extracts profile metadata from one Profile XML document. processXml sees each parser event in
 * turn. The Profile start tag supplies the id attribute. The end tags of its child elements supply
 * text that is copied into fields. Values are therefore only complete after the whole document has
 * been read, and the getters expose the id, account id, version, platform, test flag and
 * replace-profile flag.
 */
package za.velretro.com.config;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ProfileParser extends XmlConfigReader {
    private final String[] accountIdPath;
    private String accountId;
    private final String accountIdTag;
    private final String elementTag;
    private final String[] namePath;
    private String profileName;
    private final String nameTag;
    private final String idAttribute;
    private final String[] profilePath;
    private String profileId;
    private final String platformTag;
    private final String[] platformPath;
    private String platform;
    private final String[] replaceProfilePath;
    private boolean replaceProfile;
    private final String replaceProfileTag;
    private final String[] statusPath;
    private final String[] targetVersionPath;
    private final String targetBundleTag;
    private boolean testProfile;
    private final String[] versionPath;
    private String version;
    private final String versionTag;
    private final String statusTag;
    private String targetVersion;

    public ProfileParser() {
        this.elementTag = "Profile";
        this.idAttribute = "id";
        this.accountIdTag = "AccountID";
        this.nameTag = "Name";
        this.versionTag = "Version";
        this.statusTag = "Status";
        this.platformTag = "Platform";
        this.targetBundleTag = "TargetBundle";
        this.replaceProfileTag = "ReplaceProfile";
        this.profilePath = new String[] { "Profile" };
        this.accountIdPath = new String[] { "Profile", "AccountID" };
        this.namePath = new String[] { "Profile", "Name" };
        this.versionPath = new String[] { "Profile", "Version" };
        this.statusPath = new String[] { "Profile", "Status" };
        this.replaceProfilePath = new String[] { "Profile", "ReplaceProfile" };
        this.platformPath = new String[] { "Profile", "TargetBundle", "Platform" };
        this.targetVersionPath = new String[] { "Profile", "TargetBundle", "Version" };
        // Replacement starts enabled, so a document without a ReplaceProfile element leaves it on.
        this.replaceProfile = true;
    }

    public final String getAccountId() {
        return this.accountId;
    }

    public final String getPlatform() {
        return this.platform;
    }

    public final String getProfileId() {
        return this.profileId;
    }

    public final String getVersion() {
        return this.version;
    }

    public final boolean isReplaceProfileEnabled() {
        return this.replaceProfile;
    }

    public final boolean isTestProfile() {
        return this.testProfile;
    }

    @Override
    protected final boolean processXml(final XmlPullParser xmlPullParser) throws XmlPullParserException {
        switch (xmlPullParser.getEventType()) {
            case XmlPullParser.START_TAG: {
                // The id is taken from the start tag, because attributes are read from start-tag
                // events. All element text is read at end tags.
                if (this.isCurrentPath(this.profilePath)) {
                    this.profileId = xmlPullParser.getAttributeValue(null, "id");
                }
                break;
            }
            case XmlPullParser.END_TAG: {
                // Each branch breaks after its match, so at most one field changes per end tag. A
                // repeated element overwrites the earlier value.
                if (this.isCurrentPath(this.accountIdPath)) {
                    this.accountId = this.getText();
                    break;
                }
                if (this.isCurrentPath(this.namePath)) {
                    this.profileName = this.getText();
                    break;
                }
                if (this.isCurrentPath(this.versionPath)) {
                    this.version = this.getText();
                    break;
                }
                if (this.isCurrentPath(this.statusPath)) {
                    final String text = this.getText();
                    // Test, test and TEST all mark the profile as a test profile. Any other Status
                    // text clears the flag.
                    this.testProfile = text.equalsIgnoreCase("test");
                    break;
                }
                if (this.isCurrentPath(this.platformPath)) {
                    this.platform = this.getText();
                    break;
                }
                // The target version comes from Profile/TargetBundle/Version and is stored apart
                // from the top-level Version, which goes into version.
                if (this.isCurrentPath(this.targetVersionPath)) {
                    this.targetVersion = this.getText();
                    break;
                }
                if (this.isCurrentPath(this.replaceProfilePath)) {
                    // Only Yes, in any case, keeps replacement enabled. Any other text, including
                    // No or an empty element, turns it off.
                    this.replaceProfile = this.getText().equalsIgnoreCase("Yes");
                }
                break;
            }
            default: {
                break;
            }
        }
        return true;
    }
}
