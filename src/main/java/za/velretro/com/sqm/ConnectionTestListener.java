/*
 * Turns connection-test action events into connection-quality uploads through the helper. A
 * per-phase completion reports only when that phase failed. The overall completion always records
 * and sends. A cancellation records with Cancelled status. Other action names change nothing.
 */
package za.velretro.com.sqm;

import za.velretro.com.dispatch.ActionEvent;
import za.velretro.com.dispatch.Event;
import za.velretro.com.dispatch.EventListener;

final class ConnectionTestListener extends EventListener {
    final SqmConnectionQualityHelper helper;
    
    ConnectionTestListener(SqmConnectionQualityHelper helper, Class clazz2) {
        super(clazz2);
        this.helper = helper;
    }
    
    public final void onEvent(ActionEvent action) {
        boolean failed = false;
        boolean cancelled = false;
        String actionName = action.getAction();
        if (actionName.equals("za.velretro.com.LATENCY_TEST_COMPLETED")) {
            failed = !action.getStats().isLatencyTestSuccessful();
        } else if (actionName.equals("za.velretro.com.DOWNLOAD_TEST_COMPLETED")) {
            failed = !action.getStats().isDownloadTestSuccessful();
        } else if (actionName.equals("za.velretro.com.UPLOAD_TEST_COMPLETED")) {
            failed = !action.getStats().isUploadTestSuccessful();
        } else if (actionName.equals("za.velretro.com.CONNECTION_TEST_COMPLETE")) {
            // Handled here directly while failed stays false, so the block below does not send the
            // same record a second time.
            helper.recordConnectionQuality(action.getStats(), false);
            helper.sendConnectionQualityRecord();
        } else if (actionName.equals("za.velretro.com.CONNECTION_TEST_CANCELED")) {
            failed = true;
            // Passed to the helper so the status becomes Cancelled rather than Failed.
            cancelled = true;
        }
        // A failed or cancelled test is reported right away
        if (failed) {
            helper.recordConnectionQuality(action.getStats(), cancelled);
            helper.sendConnectionQualityRecord();
        }
    }
    
    @Override
    public final void onEvent(Event arg1) {
        // Unchecked cast, relying on the listener being attached for ActionEvent.
        onEvent(((ActionEvent)arg1));
    }
}
