package za.velretro.com.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;

import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import za.velretro.com.bus.EventCenter;
import za.velretro.com.config.WifiNetworkRecord;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.events.OMConnectionProgressEvent;
import za.velretro.com.state.ConnectionOrigin;
import za.velretro.com.state.ConnectionState;

/** Job 6: a GIS session gets its warning alarm on connect; a Wi-Fi disconnect ends the session control. */
@RunWith(RobolectricTestRunner.class)
public class SessionLimitTest {

    /** The session limit is kept for the process: the next test starts without one. */
    @After
    public void dropTheSessionLimit() {
        CMPolicyManager.getInstance().getWIFISessionLimit().setTimeoutEnabled(false);
    }

    @Test
    public void connectSchedulesTheWarningAndDisconnectCancelsIt() {
        Context context = RuntimeEnvironment.getApplication();
        CMPolicyManager manager = CMPolicyManager.getInstance();
        manager.initialize(context);
        WiFiSessionLimit limit = manager.getWIFISessionLimit();
        limit.setTimeoutEnabled(true);
        limit.setWarntimeout(false);
        limit.setSessionTimeout("30");
        limit.setWarnbefore("5");
        WiFiNetwork network = new WiFiNetwork("Cafe", "02:00:00:00:01:00", "[ESS]", -50, 2412);
        WifiNetworkRecord record = new WifiNetworkRecord();
        record.setAuthMethod("GIS");
        network.setNetworkRecord(record);
        final ArrayList<String> sessionEvents = new ArrayList<String>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                sessionEvents.add(intent.getStringExtra("za.velretro.com.SESSION_LIMIT_EVENT"));
            }
        }, new IntentFilter("za.velretro.com.intent.Session"));
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        EventCenter.getInstance().broadcast(new OMConnectionProgressEvent(ConnectionState.CONNECTED, network,
                ConnectionOrigin.values()[0], 0, null, null));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(manager.getWIFISessionLimit().isSessionControlRunning());
        ScheduledAlarm warning = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals("za.velretro.com.Util.Warning", shadowOf(warning.operation).getSavedIntent().getAction());
        assertEquals(SystemClock.elapsedRealtime() + 25 * 60000L, warning.triggerAtTime);

        EventCenter.getInstance().broadcast(new OMConnectionProgressEvent(ConnectionState.DISCONNECTED, network,
                ConnectionOrigin.values()[0], 0, null, null));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertTrue(sessionEvents.contains("disconnect"));
    }
}
