/*
 * Records which notification button was pressed by storing it as the fragment's selectedButton;
 * the fragment later passes that value to its dismiss callback, and this handler dismisses nothing
 * itself.
 */
package za.velretro.com.Ui.notifications;

import android.content.DialogInterface;

final class ButtonClickListener implements DialogInterface.OnClickListener
{
	final NotificationDialogFragment dialog;
	final NotificationButton button;

	ButtonClickListener (NotificationDialogFragment notificationdialogfragment,
		NotificationButton notificationbutton)
	{
		dialog = notificationdialogfragment;
		button = notificationbutton;
	}

	@Override
	public final void onClick (DialogInterface dialoginterface, int i)
	{
		dialog.selectedButton = button;
	}
}
