package za.velretro.com.Ui.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.util.List;

import za.velretro.com.R;
import za.velretro.com.Ui.MainDashboardActivity;
import za.velretro.com.Util.App;

/**
 * When addMessage is not called on the NotificationBuilder, no message is displayed.
 * Only the first message is shown. The message should be short to fit on the screen.
 */
class StatusBarNotifier implements NotificationPresenter
{
	protected NotificationBuilder notification;
	
	public StatusBarNotifier(NotificationBuilder builder)
	{
		this.notification = builder;
	}
	
	
	/**
	 * Not being shown means that a notification can be removed, even if another one has taken its place.
	 */
	@Override
	public boolean canDiscard()
	{
		return true;
	}
	
	
	@Override
	public boolean canShow()
	{
		// The status bar is used only while the app is in the background; RichStatusBarNotifier
		// overrides this to always show.
		return !App.isAppInForeground();			
	}
	
	
	/**
	 * Cancels the status bar notification.
	 */
	@Override
	public void dismiss()
	{
		NotificationManager mNotificationManager = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

		// The same tag and id are used for all notifications
		String notificationsTag = "OMNotificationsManager";
		int notificationsId = 1;
		// Must match the tag and id used in show, or the posted notification is not cancelled.
		mNotificationManager.cancel(notificationsTag, notificationsId);
	}
	
	
    @Override public void show(DismissListener listener)
    {
    	Context c = App.getContext();
        Intent mIntent = new Intent(c, MainDashboardActivity.class);
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent for the same request, so tapping
        // always opens the dashboard with this intent.
        PendingIntent mPendingIntent = PendingIntent.getActivity(c, 0, mIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
		NotificationManager mNotificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Strings are resolved first so the title and message hold looked-up text before they are
		// read.
		notification.resolveStrings();
		List sortedMessages = NotificationBuilder.copyList(notification.messages);
		String message = sortedMessages.size() > 0 ? ((Message2) sortedMessages.get(0)).getText() : "";
		
		Notification n =	new NotificationCompat.Builder(c)
					        .setContentTitle(notification.getTitle())
					        .setTicker(notification.getTitle())
					        .setContentText(message)
			                .setContentIntent(mPendingIntent)
					        .setSmallIcon(R.drawable.notification_icon)
					        .setAutoCancel(true)
					        .getNotification();
		
		// The same tag and id are used for all notifications
		String notificationsTag = "OMNotificationsManager";
		int notificationsId = 1;
        // The fixed tag and id mean each new notification replaces the previous one.
        mNotificationManager.notify(notificationsTag, notificationsId, n);

        /**
         * Note: this cannot return information about a button on the dialog, so we pass null instead. If there are 
         * situations where you need to know which button was clicked, you should define handlers in the buttons. 
         * This class doesn't yet implement this functionality.
         */
        if (listener != null)
        	listener.onNotificationDismissed(null);
    }
}
