/*
 * Turns the roaming-alert section of a policy XML document into calls on the given AlertListener.
 * The base reader's readXML passes each pull-parser event to processXml with the element path
 * already updated, so each branch matches one element at one exact depth. A RoamingAlert start
 * enables alerts. Each AuthMethod start registers an alert and remembers its name. Each Network
 * start nested below that AuthMethod is excluded under the remembered name until the AuthMethod
 * ends.
 */
package za.velretro.com.config;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

final public class PolicyConfigParser extends XmlConfigReader
{
    /**
     * Receives every callback and is not null-checked, so it must be non-null before readXML
     * reaches a matching element.
     */
    final AlertListener listener;
    public PolicyConfigParser (final AlertListener l)
    {
        super();
        listener = l;
    }

    /****************************************************************************
    / Configuration Path Elements
    *****************************************************************************/
    final private String cmPolicyTag = "CMPolicy";
    final private String cannedPolicyTag = "CannedPolicy";
    final private String roamingAlertTag = "RoamingAlert";
    final private String authMethodTag = "AuthMethod";
    final private String excludeListTag = "ExcludeNetworkList";
    final private String networkTag = "Network";

    /****************************************************************************
    / Configuration Element Attributes
    *****************************************************************************/
    final private String nameTag = "Name"; 
    final private String notificationIdTag = "NotificationID"; 
    final private String ssidTag = "ssid";
    final private String macTag = "mac";

    /****************************************************************************
    / Pre-Define the common XML element paths
    *****************************************************************************/
    final private String [] alertPath = {cmPolicyTag, cannedPolicyTag, roamingAlertTag }; 
    /**
     * isCurrentPath needs an exact length match, so each array matches only its own depth; a
     * Network at any other depth, or outside ExcludeNetworkList, is ignored.
     */
    final private String [] authAlertPath = {cmPolicyTag, cannedPolicyTag, roamingAlertTag, authMethodTag }; 
    final private String [] excludePath = {cmPolicyTag, cannedPolicyTag, roamingAlertTag, authMethodTag, excludeListTag, networkTag }; 

    /****************************************************************************
    / Local Variable which hold information which XML data need to be processed 
    *****************************************************************************/
    String currentAlertName = null; 

    @Override
    final boolean processXml (final XmlPullParser parser) throws XmlPullParserException
    {
       // Text and other events fall through the switch unhandled.
       switch (parser.getEventType())
       {
          case XmlPullParser.START_TAG:
             if (isCurrentPath(alertPath))
             {
                listener.enableAlerts(true);
             } else if (isCurrentPath(authAlertPath))
             {
                // getAttributeValue returns null for a missing attribute, and that null is passed
                // on to the listener unchanged.
                final String alertName = parser.getAttributeValue(null, nameTag);
                final String notifyID = parser.getAttributeValue(null, notificationIdTag);
                // Kept so Network elements nested below this AuthMethod can be tied to its alert.
                currentAlertName = alertName;
                listener.addAlert(alertName, notifyID);
             } else if (isCurrentPath(excludePath))
             {
                final String ssID = parser.getAttributeValue(null, ssidTag);
                final String mac = parser.getAttributeValue(null, macTag);
                // The name is null here when the enclosing AuthMethod had no Name attribute.
                listener.exludeNetwork(currentAlertName, ssID, mac);
             } 
             break;

          case XmlPullParser.END_TAG:
             // The closing AuthMethod is still on the element path here, because readXML pops it
             // only after processXml returns, so this test matches.
             if (isCurrentPath(authAlertPath))
             {
                // Reset when the AuthMethod closes; the next AuthMethod sets it again.
                currentAlertName = null;
             } 
             break;
       }
       // Always true, so parsing is never stopped from here and runs to the end of the document.
       return true;
    }
}
