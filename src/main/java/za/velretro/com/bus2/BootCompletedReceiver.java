/*
 * Reacts to a boot-completed event by starting NotificationService through the Context given at
 * construction. The generic onEvent casts before calling the typed one, so an event of any other
 * type fails with ClassCastException. A refused start is logged and not rethrown.
 */
package za.velretro.com.bus2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.NotificationService;
import za.velretro.com.events.OMBootCompletedEvent;
import za.velretro.com.events.OMEvent;

public final class BootCompletedReceiver extends EventReceiver {

    private static String logTag = "OM.BootCompletedReceiver";

    private Context context;

    public BootCompletedReceiver(Context context) {
        this.context = context;
    }

    @Override
    public final void onEvent(OMEvent event) {
        this.onEvent((OMBootCompletedEvent) event);
    }

    public final void onEvent(OMBootCompletedEvent event) {
        Intent intent  = new Intent(context, NotificationService.class);
        try {
            // startService returns null when no matching service is found, so only a real start is
            // logged; a SecurityException from the call is caught below.
            ComponentName name = context.startService(intent);
            if (name != null) {
                AppLogger.i(logTag, "service started ", name.toString());
            }
        } catch (SecurityException ex) {
            AppLogger.i(logTag, ex.getMessage());
        }
    }
}
