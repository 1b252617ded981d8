package za.velretro.com.Ui.notifications;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.CheckBox;

import java.util.List;

/**
 * A dialog that displays messages and a "don't ask again" check box.
 * For use as a child class of NotificationDialogFragment.
 */
public final class DoNotAskAgainDialog extends NotificationDialogFragment
{
	private CheckBox checkBox;

	@Override
	protected final void addCheckBox(ViewGroup linear)
	{
		// adds a checkBox
		List sortedCheckBoxes = NotificationBuilder.copyList(this.notification.checkBoxes);
		// Only the first check box is used, and without one, checkBox stays null and onDismiss
		// saves nothing.
		if (sortedCheckBoxes != null && sortedCheckBoxes.size() > 0)
		{
			checkBox = new CheckBox(this.context);
			CheckBoxText label = (CheckBoxText) sortedCheckBoxes.get(0);
			checkBox.setText(label.getText());
			checkBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			linear.addView(checkBox);
		}
	}

	
	/**
	 * If the "dont ask again checkbox" is selected, then the button that the user pressed is
	 * used for future notifications for the expected notification.
	 */
	@Override
	public final void onDismiss(DialogInterface dialog)
	{
		// The choice is stored only when the box exists and is ticked.
		if (this.checkBox != null && this.checkBox.isChecked() && this.notification != null)
			NotificationChoices.storeFor("DonotAskAgainStore").save(this.notification.key, this.selectedButton);
		
		super.onDismiss(dialog);
	}
	
}
