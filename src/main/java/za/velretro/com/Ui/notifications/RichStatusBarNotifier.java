package za.velretro.com.Ui.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;

import java.util.Iterator;
import java.util.List;

import za.velretro.com.R;
import za.velretro.com.Util.App;
import za.velretro.com.Util.AppLogger;

/**
 * When addMessage is not called on the NotificationBuilder, no message is displayed.
 * Only the first message is shown. The message should be short to fit on the screen.
 * Each button is added as an action of the notification.
 */
final class RichStatusBarNotifier extends StatusBarNotifier implements NotificationPresenter
{
	private final String tag = "RichStatusBarNotification";
	
	RichStatusBarNotifier(NotificationBuilder builder)
	{
		super(builder);
	}

	
	@Override final public boolean canShow()
	{
		return true;
	}
	
    @SuppressWarnings("deprecation")
	@Override final public void show(DismissListener listener)
    {
		try
		{
	    	Context c = App.getContext();
			NotificationManager mNotificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
			
			notification.resolveStrings();
			List sortedMessages = NotificationBuilder.copyList(notification.messages);
			String message = sortedMessages.size() > 0 ? ((Message2) sortedMessages.get(0)).getText() : "";
			Notification.Builder mBuilder =	new Notification.Builder(c)
					        .setContentTitle(notification.getTitle())
					        .setTicker(notification.getTitle())
					        .setContentText(message)
			                .setContentIntent(notification.contentIntent)
					        .setSmallIcon(R.drawable.notification_icon)
					        .setAutoCancel(true);

			List sortedButtons = NotificationBuilder.copyList(notification.buttons);
			for (Iterator it = sortedButtons.iterator(); it.hasNext();)
			{
				// Every button must be an IntentButton; any other kind throws ClassCastException,
				// which the catch below logs, and nothing is shown.
				IntentButton currentButton = (IntentButton) it.next();
				mBuilder.addAction(currentButton.getIconId(), currentButton.getText(), currentButton.getPendingIntent());
			}
			
			Notification n = mBuilder.build();
	        // Uses the builder's id without a tag, so different ids can show side by side, and the
	        // same id replaces the earlier one.
	        mNotificationManager.notify(notification.getStatusBarNotificationId(), n);

	        /**
	         * Note: this cannot return information about a button on the dialog, so we pass null instead. If there are 
	         * situations where you need to know which button was clicked, you should define handlers in the buttons. 
	         * This class doesn't yet implement this functionality.
	         */
	        if (listener != null)
	        	listener.onNotificationDismissed(null);
		}
		catch (Resources.NotFoundException e)
		{
			// Both handlers only log, so show never throws and the listener is skipped on failure.
			AppLogger.e(tag, "Exception " + e.getMessage());
		}
		catch (Exception e)
		{
			AppLogger.e(tag, "Exception " + e.getMessage());
		}
    }
}
