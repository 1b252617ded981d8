package za.velretro.com.Ui.notifications;

import android.os.Handler;
import android.widget.Toast;

import java.util.List;

import za.velretro.com.Util.App;

/**
 * An instance of this class is posted to the device's message queue to get called.
 * 
 * q. Why post a message? a. Because the main looper is where the toast will get shown. Otherwise, when show is called on this class while running a task in the background, no toasts are shown.
 * q. Does this keep getting called on the same looper, or the looper of where it was created? a. The looper of the handler, in this case the main looper.
 */
final class ToastShowRunnable implements Runnable
{
	final ToastNotifier baseObject;
	final Handler handler;
	
	ToastShowRunnable(ToastNotifier outer, Handler h)
	{
		this.baseObject = outer;
		this.handler = h;
	}
	
	@Override
	public final void run()
	{
		baseObject.notification.resolveStrings();
		List sortedMessages = NotificationBuilder.copyList(baseObject.notification.messages);
		String message = sortedMessages.size() > 0 ? ((Message2) sortedMessages.get(0)).getText() : "";
		// In seconds. A timeout of zero calls the dismiss runnable at once while the toast stays
		// visible.
		int duration = baseObject.notification.timeout;
		
		// Toasts need to be shown on the UI thread or they won't show
		baseObject.toast = Toast.makeText(App.getContext(), message, Toast.LENGTH_LONG);
		baseObject.toast.show();
		// The delay only times the dismissed callback; the toast's own display time is always
		// LENGTH_LONG.
		handler.postDelayed(new ToastDismissRunnable(this), duration * 1000);
	}
}
