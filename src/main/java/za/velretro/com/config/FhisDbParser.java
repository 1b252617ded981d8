/*
 * Builds a NetworkDataMap from the FHIS database XML as a pull parser walks it, one callback per
 * event. Start tags capture attributes into fields and end tags turn those values into objects, so
 * the fields carry state from one event to the next. A FHISDATA element opens a
 * ProfileDataRegistry, which its nested Footprint/Success and Action/AutoPlay/AutoPlayAction
 * elements fill. Its closing tag stores the registry in the map.
 */
package za.velretro.com.config;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import za.velretro.com.profiler.data.AutoPlayConfig;
import za.velretro.com.profiler.data.NetworkDataMap;
import za.velretro.com.profiler.data.PlayAction;
import za.velretro.com.profiler.data.ProfileDataRegistry;
import za.velretro.com.profiler.data.SuccessData;

public final class FhisDbParser extends XmlConfigReader {
    public final String fileName = "FHISDatabase.xml";
    private final String rootTag = "FHISDB";
    private final String networksTag = "Networks";
    private final String fhisDataTag = "FHISDATA";
    private final String ssidAttr = "ssid";
    private final String apmacAttr = "apmac";
    private final String footprintsTag = "Footprints";
    private final String footprintTag = "Footprint";
    private final String regexAttr = "regex";
    private final String successTag = "Success";
    private final String actionIdAttr = "actionid";
    private final String ttlAttr = "ttl";
    private final String actionsTag = "Actions";
    private final String actionTag = "Action";
    private final String idAttr = "id";
    private final String autoPlayTag = "AutoPlay";
    private final String autoPlayActionTag = "AutoPlayAction";
    private final String replayTag = "Replay";
    private final String typeAttr = "type";
    private final String triggerIdAttr = "id";
    private final String[] rootPath = {"FHISDB"};
    private final String[] networksPath = {"FHISDB", "Networks", "FHISDATA"};
    private final String[] footprintsPath = {"FHISDB", "Networks", "FHISDATA", "Footprints", "Footprint"};
    private final String[] footprintPath = {"FHISDB", "Networks", "FHISDATA", "Footprints", "Footprint", "Success"};
    private final String[] actionsPath = {"FHISDB", "Networks", "FHISDATA", "Actions", "Action"};
    private final String[] autoPlayPath = {"FHISDB", "Networks", "FHISDATA", "Actions", "Action", "AutoPlay"};
    private final String[] autoPlayActionPath = {"FHISDB", "Networks", "FHISDATA", "Actions", "Action", "AutoPlay", "AutoPlayAction"};
    private String ssid = null;
    private String apmac = null;
    private String regex = null;
    private String actionId = null;
    private String ttl = null;
    private String autoPlayType = null;
    private String autoPlayId = null;
    private String actionName = null;
    private String replay = null;
    private AutoPlayConfig actionData = null;
    private SuccessData regexData = null;
    private PlayAction trigger = null;
    /**
     * Registry of the FHISDATA element currently open. It is replaced at each FHISDATA start and
     * read by the Success and AutoPlayAction end handlers.
     */
    private ProfileDataRegistry network = null;
    /**
     * Created once per parser and never reset, so every FHISDATA this instance processes adds to
     * the same map.
     */
    private NetworkDataMap fhisDb = null;

    public FhisDbParser() {
        this.fhisDb = new NetworkDataMap();
    }

    /**
     * Reads an attribute with no namespace; the pull parser returns null when the attribute is
     * absent.
     */
    private static String getAttribute(XmlPullParser xmlPullParser, String name) {
        return xmlPullParser.getAttributeValue(null, name);
    }

    public final NetworkDataMap getFhisDB() {
        return this.fhisDb;
    }

    @Override // za.velretro.com.config.XmlConfigReader
    final boolean processXml(XmlPullParser xmlPullParser) throws XmlPullParserException {
        switch (xmlPullParser.getEventType()) {
            case XmlPullParser.START_TAG:
                if (isCurrentPath(this.rootPath)) {
                    return true;
                }
                if (isCurrentPath(this.networksPath)) {
                    this.network = new ProfileDataRegistry();
                    // ssid and apmac are held until the closing FHISDATA tag, where they form the
                    // map key.
                    this.ssid = getAttribute(xmlPullParser, "ssid");
                    this.apmac = getAttribute(xmlPullParser, "apmac");
                    return true;
                } else if (isCurrentPath(this.footprintsPath)) {
                    // footprintsPath ends at a Footprint element; its regex is kept for the
                    // Success children handled below.
                    this.regex = getAttribute(xmlPullParser, "regex");
                    return true;
                } else if (isCurrentPath(this.footprintPath)) {
                    // footprintPath ends at Success; actionid and ttl are captured here and
                    // combined when Success closes.
                    this.actionId = getAttribute(xmlPullParser, "actionid");
                    this.ttl = getAttribute(xmlPullParser, "ttl");
                    return true;
                } else if (isCurrentPath(this.actionsPath)) {
                    this.actionName = getAttribute(xmlPullParser, "id");
                    return true;
                } else if (isCurrentPath(this.autoPlayPath)) {
                    // The Replay value is read once per AutoPlay element and shared by every
                    // AutoPlayAction inside it.
                    this.replay = getAttribute(xmlPullParser, "Replay");
                    return true;
                } else if (!isCurrentPath(this.autoPlayActionPath)) {
                    return true;
                } else {
                    // An AutoPlayAction's type and id become the trigger that is paired with the
                    // replay value when it closes.
                    this.autoPlayType = getAttribute(xmlPullParser, "type");
                    this.autoPlayId = getAttribute(xmlPullParser, "id");
                    this.trigger = new PlayAction(this.autoPlayType, this.autoPlayId);
                    return true;
                }
            case XmlPullParser.END_TAG:
                if (isCurrentPath(this.rootPath)) {
                    return true;
                }
                if (isCurrentPath(this.networksPath)) {
                    // The key is a plain concatenation. For example, ssid "Cafe" with apmac
                    // "00:11" gives "Cafe00:11", and a missing attribute appears as "null" in the
                    // key.
                    this.fhisDb.addToFhisNetwork(this.ssid + this.apmac, this.network);
                    return true;
                } else if (!isCurrentPath(this.footprintsPath) && isCurrentPath(this.footprintPath)) {
                    this.regexData = new SuccessData(this.actionId, this.ttl);
                    this.network.addRegexData(this.regex, this.regexData);
                    return true;
                } else if (isCurrentPath(this.actionsPath) || !isCurrentPath(this.autoPlayActionPath)) {
                    return true;
                } else {
                    // One AutoPlayConfig is built per AutoPlayAction and registered under the
                    // enclosing Action's id, so several AutoPlayActions call addActionData with
                    // the same name.
                    this.actionData = new AutoPlayConfig(this.replay, this.trigger);
                    this.network.addActionData(this.actionName, this.actionData);
                    return true;
                }
            default:
                return true;
        }
    }
}
