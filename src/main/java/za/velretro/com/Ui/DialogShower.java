package za.velretro.com.Ui;

import android.content.Context;
import android.support.v4.app.FragmentManager;

/**
 * A dialog that waits, parked in NotificationsManager, until an activity in front shows it with
 * its own fragment manager.
 */
public interface DialogShower
{
	/**
	 * The fragment manager belongs to the activity that shows the dialog.
	 */
	void showDialog(Context context, FragmentManager fragmentManager);
}
