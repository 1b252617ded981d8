/*
 * Dialog button handler that sends the user to account settings through the owning networks
 * screen, whatever button index it receives.
 */
package za.velretro.com.Ui;

import android.content.DialogInterface;

final class ActivityRefreshListener
implements DialogInterface.OnClickListener
{
	final NetworksActivity activity;

	ActivityRefreshListener(final NetworksActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		activity.openAccountSettings();
	}

}
