/*
 * Turns the notification XML into NotificationBuilder objects and hands each finished one to a
 * NotificationSink. processXml runs per parser event and keeps the notification being built in
 * fields. A Notification start tag records its id and priority. Its mode child (Toast, Dialog,
 * Agreement, DoNotAskAgain or Statusbar) creates the builder with the matching NotificationMode,
 * and nested Label, Button and Checkbox elements append to that builder. The Notification end tag
 * passes the builder to the sink and clears the state. Ids from the XML reach the builder only
 * through the sink's createNotificationId and createStringId.
 */
package za.velretro.com.config;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import za.velretro.com.Ui.notifications.ButtonAction;
import za.velretro.com.Ui.notifications.ButtonType;
import za.velretro.com.Ui.notifications.CheckBoxText;
import za.velretro.com.Ui.notifications.Message2;
import za.velretro.com.Ui.notifications.NotificationBuilder;
import za.velretro.com.Ui.notifications.NotificationButton;
import za.velretro.com.Ui.notifications.NotificationMode;
import za.velretro.com.Ui.notifications.Priority;
import za.velretro.com.Ui.notifications.Severity;
import za.velretro.com.Ui.notifications.TitleText;

public final class NotificationConfigParser extends XmlConfigReader
{
    private final String rootTag                 = "NotificationConfig";
    private final String notificationsTag        = "Notifications";
    private final String notificationTag         = "Notification";
    private final String idAttribute             = "id";
    private final String priorityAttribute       = "priority";
    private final String toastTag                = "Toast";
    private final String dialogTag               = "Dialog";
    private final String agreementTag            = "Agreement";
    private final String doNotAskAgainTag        = "DoNotAskAgain";
    private final String statusBarTag            = "Statusbar";
    private final String labelTag                = "Label";
    private final String buttonTag               = "Button";
    private final String checkboxTag             = "Checkbox";
    private final String titleIdAttribute        = "titleid";
    private final String timeoutAttribute        = "timeout";
    private final String iconAttribute           = "Icon";
    private final String typeAttribute           = "type";
    private final String textIdAttribute         = "textid";
    private final String onClickActionAttribute  = "onClickAction";

    /**
     * Paths run from the root down. Mode elements sit directly under Notification; Label and
     * Button count only inside Dialog, Agreement or DoNotAskAgain, and Checkbox only inside
     * DoNotAskAgain. No child paths exist for Toast or Statusbar, so their children are ignored.
     */
    private final String [] notificationPath     = {rootTag,notificationsTag,notificationTag};
    private final String [] toastPath            = {rootTag,notificationsTag,notificationTag,toastTag};
    private final String [] dialogPath           = {rootTag,notificationsTag,notificationTag,dialogTag};
    private final String [] agreementPath        = {rootTag,notificationsTag,notificationTag,agreementTag};
    private final String [] doNotAskAgainPath    = {rootTag,notificationsTag,notificationTag,doNotAskAgainTag};
    private final String [] statusBarPath        = {rootTag,notificationsTag,notificationTag,statusBarTag};
    private final String [] dialogLabelPath      = {rootTag,notificationsTag,notificationTag,dialogTag,labelTag};
    private final String [] dialogButtonPath     = {rootTag,notificationsTag,notificationTag,dialogTag,buttonTag};
    private final String [] agreementLabelPath   = {rootTag,notificationsTag,notificationTag,agreementTag,labelTag};
    private final String [] agreementButtonPath  = {rootTag,notificationsTag,notificationTag,agreementTag,buttonTag};
    private final String [] doNotAskAgainLabelPath  = {rootTag,notificationsTag,notificationTag,doNotAskAgainTag,labelTag};
    private final String [] doNotAskAgainButtonPath  = {rootTag,notificationsTag,notificationTag,doNotAskAgainTag,buttonTag};
    private final String [] checkboxPath         = {rootTag,notificationsTag,notificationTag,doNotAskAgainTag,checkboxTag};

    /**
     * Raw id of the open Notification, turned into a key when its mode element starts.
     */
    private String currentId = null;
    /**
     * Priority of the open Notification. Every Notification start sets it, defaulting to Normal,
     * so it never carries over into the next notification.
     */
    private Priority currentPriority = null;
    /**
     * Builder for the open Notification; it is null between notifications and until a mode element
     * appears. A second mode element in the same Notification replaces the first builder, and the
     * first one is never sent.
     */
    private NotificationBuilder currentNotification = null;

    /**
     * Receives finished builders and converts XML ids; set by the constructor.
     */
    NotificationSink handler = null;

    public NotificationConfigParser(NotificationSink handler)
    {
        this.handler = handler;
    }

    /**
     * Shared setup for the three dialog-style modes, run right after the builder is created. It
     * copies the notification priority, adds a title only when titleid is present, and sets the
     * icon.
     */
    private void applyDialogSettings(XmlPullParser parser)
    {
        String idValue = null;

        currentNotification.setPriority(currentPriority);
        idValue = parser.getAttributeValue(null,titleIdAttribute);
        if (idValue != null)
            currentNotification.setTitle(new TitleText(handler.createStringId(idValue)));
        // A missing Icon falls back to the text of Severity.None. A present one must equal a
        // Severity constant name exactly, because Enum.valueOf is case-sensitive and throws
        // IllegalArgumentException, so "None" works where "none" fails.
        idValue = parser.getAttributeValue(null,iconAttribute);
        if (idValue == null)
            idValue = Severity.None.toString();
        currentNotification.setIcon(Severity.valueOf(idValue));
    }

    @Override
    final boolean processXml(XmlPullParser parser) throws XmlPullParserException
    {
        String idValue = null;
        String severity = null;

        // Only START_TAG and END_TAG are acted on, and every event returns true.
        switch (parser.getEventType())
        {
            case XmlPullParser.START_TAG:
                if (isCurrentPath(notificationPath))
                {
                    currentId = parser.getAttributeValue(null,idAttribute);
                    severity  = parser.getAttributeValue(null,priorityAttribute);
                    // A missing priority means Priority.Normal. Any other value must match a
                    // Priority constant name exactly, or valueOf throws.
                    if (severity == null)
                        severity = Priority.Normal.toString();
                    currentPriority = Priority.valueOf(severity);
                }
                else

                    if (isCurrentPath(toastPath))
                    {
                        currentNotification = new NotificationBuilder(handler.createNotificationId(currentId),NotificationMode.Toast);
                        currentNotification.setPriority(currentPriority);
                        idValue = parser.getAttributeValue(null,textIdAttribute);
                        currentNotification.addMessage(new Message2(handler.createStringId(idValue)));
                        // The timeout is read with Integer.parseInt, so it must be present and a
                        // plain decimal integer. "3000" gives 3000, while a missing attribute or
                        // "3s" throws NumberFormatException out of processXml.
                        idValue = parser.getAttributeValue(null,timeoutAttribute);
                        int timeoutValue = Integer.parseInt(idValue);
                        currentNotification.setTimeout(timeoutValue);
                    }
                    else
                        if (isCurrentPath(dialogPath))
                        {
                            currentNotification = new NotificationBuilder(handler.createNotificationId(currentId),NotificationMode.Dialog);
                            applyDialogSettings(parser);
                        }
                        else
                            if (isCurrentPath(agreementPath))
                            {
                                currentNotification = new NotificationBuilder(handler.createNotificationId(currentId),NotificationMode.AgreementDialog);
                                applyDialogSettings(parser);
                            }
                            else
                                if (isCurrentPath(statusBarPath))
                                {
                                    currentNotification = new NotificationBuilder(handler.createNotificationId(currentId),NotificationMode.StatusBarNotification);
                                    currentNotification.setPriority(currentPriority);
                                    // Unlike the dialog modes, the status bar branch has no null
                                    // check, so an absent titleid reaches createStringId as null.
                                    idValue = parser.getAttributeValue(null,titleIdAttribute);
                                    currentNotification.setTitle(new TitleText(handler.createStringId(idValue)));
                                    idValue = parser.getAttributeValue(null,textIdAttribute);
                                    currentNotification.addMessage(new Message2(handler.createStringId(idValue)));
                                }
                                else
                                    if (isCurrentPath(doNotAskAgainPath))
                                    {
                                        currentNotification = new NotificationBuilder(handler.createNotificationId(currentId),NotificationMode.DialogWithDonotAskAgain);
                                        applyDialogSettings(parser);
                                    }
                                    else
                                        if ((isCurrentPath(dialogButtonPath)) ||
                                                (isCurrentPath(agreementButtonPath)) ||
                                                (isCurrentPath(doNotAskAgainButtonPath)))
                                        {
                                            // Each Button inside Dialog, Agreement or
                                            // DoNotAskAgain adds one button to the current
                                            // builder. type and onClickAction must equal
                                            // ButtonType and ButtonAction constant names exactly;
                                            // a mismatch throws IllegalArgumentException and a
                                            // missing one throws NullPointerException.
                                            String type = parser.getAttributeValue(null,typeAttribute);
                                            String textid = parser.getAttributeValue(null,textIdAttribute);
                                            String action = parser.getAttributeValue(null,onClickActionAttribute);
                                            NotificationButton button = new NotificationButton(ButtonType.valueOf(type),handler.createStringId(textid),ButtonAction.valueOf(action));
                                            currentNotification.addButton(button);
                                        }
                                        else
                                            if (isCurrentPath(checkboxPath))
                                            {
                                                // Checkbox text goes to the current DoNotAskAgain
                                                // builder.
                                                idValue = parser.getAttributeValue(null,textIdAttribute);
                                                currentNotification.addCheckBox(new CheckBoxText(handler.createStringId(idValue)));
                                            }
                                            else
                                                if ((isCurrentPath(dialogLabelPath)) ||
                                                        (isCurrentPath(agreementLabelPath)) ||
                                                        (isCurrentPath(doNotAskAgainLabelPath)))
                                                {
                                                    // Each Label adds one more message, with addMessage
                                                    // called in document order.
                                                    idValue = parser.getAttributeValue(null,textIdAttribute);
                                                    currentNotification.addMessage(new Message2(handler.createStringId(idValue)));
                                                }
                break;

            case XmlPullParser.END_TAG:

                // Only the closing Notification element flushes, and only if a mode element
                // created a builder, so a Notification with no mode child produces nothing.
                if (isCurrentPath(notificationPath) && currentNotification != null)
                {

                    handler.addNotification(currentNotification);
                    // Clearing the builder resets the state for the next Notification. The null
                    // check above relies on this to skip a later notification that lacks a mode
                    // element.
                    currentNotification = null;
                    currentId = null;
                }

                break;

            default:
                break;
        }
        return true;
    }
}
