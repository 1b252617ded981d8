/*
 * Turns a CustomEventActions XML file into calls on an EventSink, one call per Action element. An
 * Event start tag sets the current event type. Each Action start tag begins a fresh Bundle of its
 * attributes, child start tags add their own attributes, and child end tags choose the action
 * type. The closing Action tag then hands the event, type and bundle to the sink. The fields
 * currentEvent, currentAction and actionBundle therefore carry state between parser events and
 * rely on each Event enclosing its Actions. The parser also records whether the first-launch event
 * contains a particular named action.
 */
package za.velretro.com.config;

import android.os.Bundle;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import za.velretro.com.eventactions.ActionType;
import za.velretro.com.eventactions.EventType;

/**
 * Reader for the custom event configuration file. Can proces multiple
 * [Notification/Connect/Disconnect] actions for each event.
 *
 */
public final class CustomEventParser extends XmlConfigReader {

    private final String customActionsTag = "CustomEventActions";
    private final String eventsTag = "Events";
    private final String eventTag = "Event";
    private final String actionsTag = "Actions";
    private final String actionTag = "Action";
    private final String notifyActionTag = "NotifyAction";
    private final String connectActionTag = "ConnectAction";
    private final String deactivateActionTag = "DeactivateAction";
    private final String disconnectActionTag  = "DisconnectAction";
    private final String updateActionTag  = "UpdateAction";

    private final String nameAttribute = "name";
    private final String idAttribute = "id";
    private final String descriptionAttribute = "description";
    private final String synchronousAttribute = "synchronous";
    private final String networkNameAttribute = "networkname";
    private final String scopeAttribute = "scope";

    private final String eventNameAttribute = "name";
    /**
     * Action paths nest under Event; the five child paths differ only in their final element, and
     * that element decides the action type.
     */
    private final String[] eventPath =
       new String[] {customActionsTag, eventsTag, eventTag};

   /** Path to action. */
   private final String[] actionPath = new String[] {customActionsTag,
                                                     eventsTag, eventTag,
                                                     actionsTag, actionTag};

   /** Path to notifyAction property tag. */
   private final String[] notifyActionPath =
      new String[] {customActionsTag, eventsTag, eventTag,
                     actionsTag, actionTag, notifyActionTag};

   /** Path to connectAction property tag. */
   private final String[] connectActionPath =
      new String[] {customActionsTag, eventsTag, eventTag,
                     actionsTag, actionTag, connectActionTag};

   /** Path to deactivateAction property tag. */
      private final String[] deactivateActionPath =
            new String[] {customActionsTag, eventsTag, eventTag,
            actionsTag, actionTag, deactivateActionTag};

   /** Path to disconnectAction property tag. */
   private final String[] disconnectActionPath =
      new String[] {customActionsTag, eventsTag, eventTag,
                     actionsTag, actionTag, disconnectActionTag};

   /** Path to updateAction property tag. */
      private final String[] updateActionPath =
         new String[] {customActionsTag, eventsTag, eventTag,
                     actionsTag, actionTag, updateActionTag};

   /**
    * Parsing state shared between events: it is set at Event starts, Action starts and child ends,
    * and consumed at the Action end.
    */
   private EventType currentEvent;
   private ActionType currentAction;
   private Bundle actionBundle;
   private EventSink eventSink;
   /**
    * Once set, this stays true; nothing in this class clears it.
    */
   private boolean firstLaunchFlag = false;



   /**
    * Constructs custom event parser.
    * @param sink eventSink for adding the actions for each event.
    */
   public CustomEventParser(EventSink sink) {
      currentAction = ActionType.DoNothing;
      eventSink  = sink;
   }

    /**
     * Does the custom event actions contains a OnFirstLaunch action.
     * @return true if contains a OnFirstLaunch action, false otherwise.
     */
    public final boolean hasFirstLaunchAction() {
       return firstLaunchFlag;
    }

    /**
    * {@inheritDoc}
    */
   @Override
   final boolean processXml(XmlPullParser parser) throws XmlPullParserException {

      switch (parser.getEventType()) {
         case XmlPullParser.START_TAG:

            if (isCurrentPath(eventPath)) {
                  // The name attribute must exactly match an EventType constant; valueOf throws
                  // for an unknown name and for a missing attribute.
                  currentEvent = EventType.valueOf(parser.getAttributeValue(
                     null, eventNameAttribute));
            } else  if (isCurrentPath(actionPath)) {
               // A new Bundle is made for each Action, so each sink call receives its own bundle
               // and no attributes carry over from earlier actions.
               actionBundle = new Bundle();
               actionBundle.putString("Description", parser.getAttributeValue(
                  null,  descriptionAttribute));
               String tempStr = parser.getAttributeValue(null,
                                                         synchronousAttribute);
               // True only for a case-insensitive "true"; a missing attribute or any other value
               // gives false.
               actionBundle.putBoolean("IsSynchronous",
                                       tempStr != null &&
                     tempStr.compareToIgnoreCase("true") == 0);

               String actionName = parser.getAttributeValue(null, nameAttribute);
               actionBundle.putString("name", actionName);

               String scope = parser.getAttributeValue(null, scopeAttribute);
               // The scope key is added only when the attribute exists, so sink code must treat it
               // as optional.
               if (scope != null) {
                  actionBundle.putString("scope", scope);
               }

               // Relies on currentEvent from the enclosing Event; the flag is raised only for this
               // exact action name under OnAppFirstLaunch.
               if (currentEvent == EventType.OnAppFirstLaunch &&
                     actionName != null) {

                  if (actionName.equals("iPass.TermsAndConditions")) {
                     firstLaunchFlag = true;
                  }
               }
               // Reset so that an Action without a recognised child is reported as DoNothing, and
               // the previous action's type does not carry over.
               currentAction = ActionType.DoNothing;

            } else if (isCurrentPath(notifyActionPath)) {
               actionBundle.putString("NotificationId", parser.getAttributeValue(
                                               null, idAttribute));

            } else if (isCurrentPath(connectActionPath)) {
               actionBundle.putString("ssid", parser.getAttributeValue(null,
                                networkNameAttribute));
            }
            break;

         case XmlPullParser.END_TAG:

            // When several recognised children appear, the last one to close decides the action
            // type.
            if (isCurrentPath(notifyActionPath)) {
               currentAction = ActionType.NotifyAction;
            } else  if (isCurrentPath(connectActionPath)) {
               currentAction = ActionType.ConnectAction;
            } else  if (isCurrentPath(disconnectActionPath)) {
               currentAction = ActionType.DisconnectAction;
            } else  if (isCurrentPath(deactivateActionPath)) {
               currentAction = ActionType.DeactivateAction;
            } else  if (isCurrentPath(updateActionPath)) {
                  currentAction = ActionType.UpdateAction;
            } else  if (isCurrentPath(actionPath)) {   // end of Action
               // Called once per Action end, with the state collected since that Action started.
               eventSink.add(currentEvent, currentAction, actionBundle);
            }
            break;
      }
      return true;
   }
}
