/*
 * The base reader calls processXml for each parse event. Elements whose data sit in attributes
 * (Directory, AutoConnect, Email, AmIOn) are read at their start tags. Text elements (the URLs,
 * the hostname, PolicyFile) are read at their end tags. Directory, AmIOn and PolicyFile entries
 * pile up in document order, while single-valued settings keep the last occurrence. The getters
 * hand out the fields themselves, including the live lists.
 */
package za.velretro.com.config;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import za.velretro.com.Util.AmIOnEntry;
import za.velretro.com.Util.StoragePaths;

/**
 * Reads Engine.XML: the network directories of the profile and the engine settings.
 * <pre>
 * &lt;Engine&gt;
 *   &lt;Directory id="1" file="Directory1.xml" autoConnect="Enabled|Disabled|None"
 *              forcedAutoConnect="Yes|No" usid="Yes|No" icon="net.png" authFormat="%u@%d"/&gt;
 *   &lt;AutoConnect adminControlled="Yes|No" enabled="Yes|No" show="Yes|No"/&gt;
 *   &lt;DialerIdURL&gt;url&lt;/DialerIdURL&gt;
 *   &lt;HotspotFinderURL&gt;url&lt;/HotspotFinderURL&gt; &lt;HotspotWebBasedURL&gt;url&lt;/HotspotWebBasedURL&gt;
 *   &lt;HotspotHostname&gt;host&lt;/HotspotHostname&gt;
 *   &lt;Email allowDefaultText="Yes|No" textResourceId="id" sendTo="address"/&gt;
 *   &lt;AmIOn url="url" response="expected text"/&gt;
 *   &lt;PolicyFile&gt;name&lt;/PolicyFile&gt;
 * &lt;/Engine&gt;
 * </pre>
 */
final class DirectoryConfig extends XmlConfigReader {
    /**
     * Each path is matched against the current element path, so only direct children of Engine
     * count; a Directory nested deeper is ignored.
     */
    private static final String[] directoryPath = { "Engine", "Directory" };
    private static final String[] autoConnectPath = { "Engine", "AutoConnect" };
    private static final String[] dialerIdPath = { "Engine", "DialerIdURL" };
    private static final String[] finderPath = { "Engine", "HotspotFinderURL" };
    private static final String[] webBasedPath = { "Engine", "HotspotWebBasedURL" };
    private static final String[] hostnamePath = { "Engine", "HotspotHostname" };
    private static final String[] emailPath = { "Engine", "Email" };
    private static final String[] amIOnPath = { "Engine", "AmIOn" };
    private static final String[] policyFilePath = { "Engine", "PolicyFile" };

    private final ArrayList<DirectoryRecord> directoryList = new ArrayList<DirectoryRecord>();
    private final ArrayList<AmIOnEntry> amIOnList = new ArrayList<AmIOnEntry>();
    private final List<String> policyFiles = new ArrayList<String>();
    private String dialerIdUrl;
    private String hotspotFinderUrl;
    private String hotspotWebBasedUrl;
    private String hotspotHostname;
    private boolean autoConnectAdminControlled;
    private boolean wifiAutoConnectEnabled;
    /**
     * Both default to true, like yes(..., true) below. A file without an AutoConnect or Email
     * element therefore shows the option and allows the default text.
     */
    private boolean showAutoConnectForWiFi = true;
    private boolean allowDefaultEmailText = true;
    private String emailTextResourceId;
    private String emailSendTo;

    /**
     * An absent attribute gives the caller's default; otherwise only Yes, in any case, is true.
     * Example: show="YES" gives true, show="No" or show="true" gives false, and no show attribute
     * gives the default of true.
     */
    private static boolean yes(XmlPullParser parser, String name, boolean absent) {
        String value = parser.getAttributeValue(null, name);
        return value == null ? absent : value.equalsIgnoreCase("Yes");
    }

    @Override
    final boolean processXml(XmlPullParser parser) throws XmlPullParserException {
        if (parser.getEventType() == XmlPullParser.START_TAG) {
            if (isCurrentPath(directoryPath)) {
                String autoConnect = parser.getAttributeValue(null, "autoConnect");
                // Anything other than Enabled or Disabled, in any case, gives DIR_NO_AUTOCONNECT;
                // that includes a missing attribute or None.
                DirectoryAutoConnect dirAutoConnect = "Enabled".equalsIgnoreCase(autoConnect)
                        ? DirectoryAutoConnect.DIR_AC_ENABLED
                        : "Disabled".equalsIgnoreCase(autoConnect) ? DirectoryAutoConnect.DIR_AC_DISABLED
                                : DirectoryAutoConnect.DIR_NO_AUTOCONNECT;
                // Missing id, file, authFormat or icon attributes arrive as null. usid and
                // forcedAutoConnect are false unless given as Yes.
                directoryList.add(new DirectoryRecord(parser.getAttributeValue(null, "id"),
                        parser.getAttributeValue(null, "file"), parser.getAttributeValue(null, "authFormat"),
                        dirAutoConnect, yes(parser, "usid", false), parser.getAttributeValue(null, "icon"),
                        yes(parser, "forcedAutoConnect", false)));
            } else if (isCurrentPath(autoConnectPath)) {
                // Each AutoConnect element overwrites these three settings. An element without the
                // attributes gives false, false and true.
                autoConnectAdminControlled = yes(parser, "adminControlled", false);
                wifiAutoConnectEnabled = yes(parser, "enabled", false);
                showAutoConnectForWiFi = yes(parser, "show", true);
            } else if (isCurrentPath(emailPath)) {
                allowDefaultEmailText = yes(parser, "allowDefaultText", true);
                // Missing attributes leave these null, and a second Email element replaces them.
                emailTextResourceId = parser.getAttributeValue(null, "textResourceId");
                emailSendTo = parser.getAttributeValue(null, "sendTo");
            } else if (isCurrentPath(amIOnPath)) {
                // Every AmIOn element adds an entry tagged with the app tag; url or response may
                // be null.
                amIOnList.add(new AmIOnEntry(parser.getAttributeValue(null, "url"),
                        parser.getAttributeValue(null, "response"), StoragePaths.appTag));
            }
        } else if (parser.getEventType() == XmlPullParser.END_TAG) {
            if (isCurrentPath(dialerIdPath)) {
                dialerIdUrl = getText();
            } else if (isCurrentPath(finderPath)) {
                hotspotFinderUrl = getText();
            } else if (isCurrentPath(webBasedPath)) {
                hotspotWebBasedUrl = getText();
            } else if (isCurrentPath(hostnamePath)) {
                hotspotHostname = getText();
            } else if (isCurrentPath(policyFilePath)) {
                // Each PolicyFile appends its text, keeping order and any duplicates.
                policyFiles.add(getText());
            }
        }
        return true;
    }

    /**
     * Returns the internal list itself, untyped, so a caller's changes show up in this reader.
     */
    public final ArrayList getDirectoryList() {
        return directoryList;
    }

    /**
     * A linear search by directory ID. When IDs repeat, the first record in file order wins; null
     * means no match.
     */
    public final DirectoryRecord getDirInfo(String id) {
        for (DirectoryRecord record : directoryList) {
            if (record.getDirectoryId().equals(id)) {
                return record;
            }
        }
        return null;
    }

    public final String getHotspotFinderUrl() {
        return hotspotFinderUrl;
    }

    public final String getHotspotWebBasedUrl() {
        return hotspotWebBasedUrl;
    }

    public final String getHotspotHostname() {
        return hotspotHostname;
    }

    public final String getDialerIdUrl() {
        return dialerIdUrl;
    }

    public final boolean isAutoConnectAdminCotrolled() {
        return autoConnectAdminControlled;
    }

    public final boolean isWifiAutoConnectEnabled() {
        return wifiAutoConnectEnabled;
    }

    public final boolean showAutoConnectForWiFi() {
        return showAutoConnectForWiFi;
    }

    /**
     * True when any directory had forcedAutoConnect set to Yes; false for an empty list.
     */
    public final boolean hasForceAutoConnectDirectory() {
        for (DirectoryRecord record : directoryList) {
            if (record.getForcedAutoConnect()) {
                return true;
            }
        }
        return false;
    }

    public final boolean isAllowDefaultEmailText() {
        return allowDefaultEmailText;
    }

    public final String getEmailTextResourceId() {
        return emailTextResourceId;
    }

    public final String getEmailSendTo() {
        return emailSendTo;
    }

    public final ArrayList<AmIOnEntry> getAmIOnList() {
        return amIOnList;
    }

    public final List getPolicyFiles() {
        return policyFiles;
    }
}
