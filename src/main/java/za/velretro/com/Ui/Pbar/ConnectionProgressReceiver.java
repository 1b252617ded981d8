package za.velretro.com.Ui.Pbar;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.conn.mds.CellNetworkInfo;
import za.velretro.com.events.OMConnectionProgressEvent;
import za.velretro.com.events.OMEvent;
import za.velretro.com.state.ConnectionState;

// receives connection progress events and forwards their status to the progress calculator
final class ConnectionProgressReceiver extends EventReceiver {
	
	final ConnectionProgress owner;
	
	ConnectionProgressReceiver(ConnectionProgress instance) {
		super();
		owner = instance;
	}

	public final void onEvent(OMConnectionProgressEvent event) {
		// Events for cellular networks are ignored, so the progress bar tracks only non-cellular
		// connections such as Wi-Fi.
		if (!(event.getNetwork() instanceof CellNetworkInfo)) {
			AppLogger.d("OM.ConnectionProgreseCalculator", "received ConnectionProgressEventReceiver");
			// we care about the connection state only.
			ConnectionState state = event.getStatus();
			owner.handleStatus(state);
		}
	}

	@Override
	public final void onEvent(OMEvent event) {
		// The cast relies on this receiver being subscribed only to OMConnectionProgressEvent.
		onEvent((OMConnectionProgressEvent) event);
	}
}
