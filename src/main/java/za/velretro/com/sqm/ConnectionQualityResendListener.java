/*
 * Resends the current connection-quality record when connectivity becomes online, but only once a
 * formatted record exists. The helper subscribes it at construction, passing itself so the
 * listener can read lastRecord and trigger the send; the byte constructor is the one the helper
 * calls.
 */
package za.velretro.com.sqm;

import za.velretro.com.Util.StringUtils;
import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.events.OMConnectivityEvent;
import za.velretro.com.events.OMEvent;
import za.velretro.com.state.ConnectionLevel;

final class ConnectionQualityResendListener extends EventReceiver {
    final SqmConnectionQualityHelper helper;
    
    private ConnectionQualityResendListener(SqmConnectionQualityHelper helper) {
        super();
        this.helper = helper;
    }
    
    public final void onEvent(OMConnectivityEvent event) {
        // lastRecord stays empty until the first send, so nothing is resent before any test has
        // been reported.
        if (event.getConnectionState() == ConnectionLevel.ONLINE && (!StringUtils.isNullOrEmpty(helper.lastRecord))) {
            helper.sendConnectionQualityRecord();
        }
    }
    
    @Override
    public final void onEvent(OMEvent event) {
        onEvent(((OMConnectivityEvent)event));
    }

	ConnectionQualityResendListener(SqmConnectionQualityHelper helper,byte b) {
		this(helper);
	}
}
