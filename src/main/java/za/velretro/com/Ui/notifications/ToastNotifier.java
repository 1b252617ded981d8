package za.velretro.com.Ui.notifications;

import android.os.Handler;
import android.widget.Toast;

import za.velretro.com.Util.App;

final class ToastNotifier implements NotificationPresenter
{
	NotificationBuilder notification = null;
	/**
	 * The local copy of the toast that is getting shown.
	 */
	Toast toast = null;
	/**
	 * A reference to this is passed in when show is called.
	 */
	DismissListener dismissListener = null;
	
	ToastNotifier(NotificationBuilder builder)
	{
		this.notification = builder;
	}
	
	/**
	 * Calls DismissListener.onNotificationDismissed(null), since no buttons exist for a toast.
	 */
	final void notifyDismissed()
	{
		if (this.dismissListener != null)
			this.dismissListener.onNotificationDismissed(null);
	}
	
	/**
	 * Can always be removed, since it is not shown for long.
	 */
	@Override
	final public boolean canDiscard()
	{
		return true;
	}
	
	/**
	 * A toast is only shown while the app is in the foreground.
	 */
	@Override
	final public boolean canShow()
	{
		// The opposite of StatusBarNotifier.canShow, so exactly one of the two is shown for a
		// given state.
		return App.isAppInForeground();
	}
	
	/**
	 * Cancels the toast, if any, and calls notifyDismissed().
	 */
	@Override
	final public void dismiss()
	{
		if (this.toast != null)
			this.toast.cancel();
		// The listener is also called when the dismiss runnable fires, so it can be told twice.
		this.notifyDismissed();
	}
	
	@Override
	final public void show(DismissListener listener)
	{
        this.dismissListener = listener;
		// Handler on the main looper, since toasts must be made and shown on the UI thread.
		final Handler h = new Handler(App.getContext().getMainLooper());
        h.post(new ToastShowRunnable(this, h));
	}
}
