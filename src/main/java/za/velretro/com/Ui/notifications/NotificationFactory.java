/*
 * Maps a builder's mode to the presenter that shows it: toasts and status bar notifiers take the
 * builder in their constructor, while dialog fragments get it through setNotification after
 * creation.
 */
package za.velretro.com.Ui.notifications;

final class NotificationFactory
{
	public static NotificationPresenter createNotification(NotificationBuilder builder)
	{
		NotificationPresenter result = null;
		
		switch (builder.mode)
		{
		case Toast:
			result = new ToastNotifier(builder);
			break;
			
		case Dialog:
			// Dialog fragments have no builder constructor, so the builder is handed over by
			// setNotification.
			result = new NotificationDialogFragment();
			((NotificationDialogFragment) result).setNotification(builder);
			break;
			
		case DialogWithDonotAskAgain:
			result = new DoNotAskAgainDialog();
			((DoNotAskAgainDialog) result).setNotification(builder);
			break;
			
		case AgreementDialog:
			result = new AgreementDialog();
			((AgreementDialog) result).setNotification(builder);
			break;
			
		case StatusBarNotification:
			result = new StatusBarNotifier(builder);
			break;
			
		case RichStatusBarNotification:
			result = new RichStatusBarNotifier(builder);
			break;
			
		default:
			break;
		}
		
		return result;
	}
}
