/*
 * Connects to the profile's GIS hotspot with a saved account, with the AmIOn check pointed at the
 * gateway's GIS start page. It then inspects the shadow alarm manager for the session warning
 * alarm and listens on the local broadcast manager for session events. The warning alarm is found
 * by the action of the saved intent inside its pending intent. The test expects that alarm to be
 * gone once the "disconnect" session event has been broadcast.
 */
package za.velretro.com.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import stubserver.AmIOnHandler;
import stubserver.GatewayHandler;
import za.velretro.com.conn.ConnectionManager;
import za.velretro.com.conn.ConnectionTestSupport;
import za.velretro.com.state.ConnectionState;

/**
 * Job 6: a session on the profile's GIS hotspot gets the warning alarm of the profile's session
 * limit (CMPolicy.XML: 120 minutes, the warning 10 minutes before); a Wi-Fi disconnect ends the
 * session control.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionLimitTest extends ConnectionTestSupport {

    @Test
    public void aGisSessionSchedulesTheProfilesWarningAndDisconnectCancelsIt() throws Exception {
        // Makes the AmIOn check report a captive portal at the gateway's GIS start path, so the
        // connection has to log in with the saved password.
        AmIOnHandler.setCaptivePortal("http://127.0.0.1:8080/gateway/gis/start");
        saveAccount(GatewayHandler.TEST_PASSWORD);
        // Collects the SESSION_LIMIT_EVENT extra of every session broadcast so the test can wait
        // for "disconnect".
        final ArrayList<String> sessionEvents = new ArrayList<String>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                sessionEvents.add(intent.getStringExtra("za.velretro.com.SESSION_LIMIT_EVENT"));
            }
        }, new IntentFilter("za.velretro.com.intent.Session"));
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        ConnectionManager manager = connect("Velretro Hotspot", "00:11:22:33:44:02");
        await(() -> reported(ConnectionState.CONNECTED));

        await(() -> warning(alarms) != null);
        // A 120-minute limit minus a 10-minute lead gives 110 × 60000 = 6,600,000 ms from now.
        // Robolectric's clock moves only when advanced, so the trigger time can be compared
        // exactly.
        assertEquals(SystemClock.elapsedRealtime() + 110 * 60000L, warning(alarms).triggerAtTime);

        disconnect(manager, "00:11:22:33:44:02");
        // Waits for the session's own "disconnect" event, so the alarm check runs only after
        // session control has ended.
        await(() -> sessionEvents.contains("disconnect"));
        assertNull(warning(alarms));
    }

    /** The session's warning alarm among the app's alarms, or null. */
    private static ScheduledAlarm warning(AlarmManager alarms) {
        // Skips alarms with no PendingIntent and returns the first alarm whose saved intent has
        // the warning action.
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (alarm.operation != null && "za.velretro.com.Util.Warning".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }
}
