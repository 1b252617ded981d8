/*
 * Builds two lookup tables from pre-authentication XML: conditions keyed by their id attribute,
 * and networks keyed by their name attribute. processXml runs once per parser event and keeps the
 * network and action being built in fields. A Network start tag must therefore come before its
 * Action tags, and an Action must come before the Execute tag and the PassCriteria end tag that
 * fill it in. A network is stored only when its first Action starts, so a network with no actions
 * never reaches the table. Callers read results through the two getters once parsing is done.
 */
package za.velretro.com.config;

import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import za.velretro.com.Util.StringUtils;
import za.velretro.com.t.model.PreAuthCondition;
import za.velretro.com.t.model.ProfileHolder;
import za.velretro.com.t.model.Result;

public final class PreAuthParser extends XmlConfigReader {
    String[] conditionPath;
    HashMap conditionsById;
    PreAuthCondition currentCondition;
    ProfileHolder currentAction;
    Result currentNetwork;
    HashMap networksByName;
    String[] networkPath;

    public PreAuthParser() {
        conditionPath = new String[] { "PreAuth", "Conditions", "Condition" };
        currentCondition = null;
        conditionsById = new HashMap();
        networkPath = new String[] { "PreAuth", "Network", "Actions", "Action", "PassCriteria" };
        networksByName = new HashMap();
        currentAction = null;
        currentNetwork = null;
    }

    /**
     * Returns the condition stored under this id. It returns null when no conditions were parsed
     * or the id was never seen.
     */
    public final PreAuthCondition getPreAuthCondition(final String s) {
        if (this.conditionsById.size() > 0) {
            return (PreAuthCondition) this.conditionsById.get(s);
        }
        return null;
    }

    public final Result getPreAuthNetwork(final String s) {
        if (this.networksByName.size() > 0) {
            return (Result) this.networksByName.get(s);
        }
        return null;
    }

    @Override
    final boolean processXml(final XmlPullParser xmlPullParser) throws XmlPullParserException {
        String s = xmlPullParser.getName();
        switch (xmlPullParser.getEventType()) {
            case XmlPullParser.START_TAG: {
                if (s.equals("Condition")) {
                    this.currentCondition = new PreAuthCondition();
                    this.currentCondition.id = StringUtils.null2Empty(xmlPullParser.getAttributeValue("", "id"));
                    this.currentCondition.state = StringUtils.null2Empty(xmlPullParser.getAttributeValue("", "state"));
                    this.currentCondition.type = StringUtils.null2Empty(xmlPullParser.getAttributeValue("", "type"));
                    this.currentCondition.value = StringUtils.null2Empty(xmlPullParser.getAttributeValue("", "value"));
                    this.currentCondition.path = StringUtils.null2Empty(xmlPullParser.getAttributeValue("", "path"));
                    // HashMap.put replaces any earlier entry, so a later Condition with the same
                    // id wins.
                    this.conditionsById.put(this.currentCondition.id, this.currentCondition);
                    break;
                }
                if (s.equals("Network")) {
                    this.currentNetwork = new Result();
                    // The Result fields hold the network data: title holds the name, summary holds
                    // matchType, and selected holds the redirect flag.
                    this.currentNetwork.title = StringUtils.null2Empty(xmlPullParser.getAttributeValue("", "name"));
                    this.currentNetwork.summary = StringUtils.null2Empty(xmlPullParser.getAttributeValue("", "matchType"));
                    // The flag is true only when followHTMLRedirect equals Yes, ignoring case. The
                    // tag-name variable s is reused to hold the attribute here, so it no longer
                    // holds the tag name after this line.
                    this.currentNetwork.selected = (!StringUtils.isNullOrEmpty(s = StringUtils.null2Empty(xmlPullParser.getAttributeValue("", "followHTMLRedirect"))) && s.equalsIgnoreCase("Yes"));
                    break;
                }
                if (s.equals("Action")) {
                    final ProfileHolder currentAction = new ProfileHolder();
                    this.currentAction = currentAction;
                    this.currentNetwork.items.add(currentAction);
                    // Every Action puts the same network object under the same title again, so the
                    // stored entry always reflects all actions added so far.
                    this.networksByName.put(this.currentNetwork.title, this.currentNetwork);
                    break;
                }
                // Writes into the details of the action started most recently, whatever network it
                // belongs to.
                if (s.compareTo("Execute") == 0) {
                    this.currentAction.details.command = StringUtils.null2Empty(xmlPullParser.getAttributeValue("", "command"));
                    this.currentAction.details.value = StringUtils.null2Empty(xmlPullParser.getAttributeValue("", "value"));
                    this.currentAction.details.nextCommand = StringUtils.null2Empty(xmlPullParser.getAttributeValue("", "nextCommand"));
                    break;
                }
                break;
            }
            case XmlPullParser.END_TAG: {
                // When a PassCriteria element closes, its text becomes the label of the current
                // action.
                if (this.isCurrentPath(this.networkPath)) {
                    this.currentAction.label = StringUtils.null2Empty(this.getText());
                    break;
                }
                break;
            }
        }
        return true;
    }
}
