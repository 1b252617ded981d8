/*
 * List click handler that turns a tapped row position into a ConfirmConnectTask queued on the
 * activity's main handler.
 */
package za.velretro.com.Ui;

import android.view.View;
import android.widget.AdapterView;

final class NetworkItemClickListener
implements AdapterView.OnItemClickListener
{
	final NetworksActivity activity;

	NetworkItemClickListener(final NetworksActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onItemClick(final AdapterView<?> parent, final View view,
		final int position, final long id)
	{
		// The click is not handled inline; the task posted to the main handler does the network
		// selection for the tapped position.
		this.activity.mainHandler.post( new
			ConfirmConnectTask(this.activity, position) );
	}
}
