/*
 * Robolectric tests of NotificationService, each creating the service through a ServiceController,
 * driving it, and polling the shadow NotificationManager by notice id through waitForNotice. The
 * available-network notice is id 0 and the provisioning notice id 2. The snooze test fires the
 * notice's first action and then the next scheduled alarm, checking SettingsManager's snooze flag
 * after each. The other tests feed the service a Wi-Fi state event after it is destroyed, or a
 * local provisioning-result broadcast.
 */
package za.velretro.com.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystemClock;

import za.velretro.com.R;
import za.velretro.com.Service.ClientProvisioning;
import za.velretro.com.bus.EventCenter;
import za.velretro.com.config.IdentitySearchMode;
import za.velretro.com.config.SettingsManager;
import za.velretro.com.config.WifiNetworkRecord;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.events.wifi.OMWiFiStateChangeEvent;

/** Job 2: the service's status-bar notices and the snooze cycle of the networks notice. Each test
 *  destroys the service that it made, so no other test's service acts on its events. */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The shadow of the system NotificationManager, which records what the service posts and
     * cancels.
     */
    private final ShadowNotificationManager notices = shadowOf(
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

    /**
     * Up to 500 rounds of 10 ms, idling the main looper each time; returns null if no notice with
     * that id appears.
     */
    private Notification waitForNotice(int id) throws Exception {
        for (int i = 0; i < 500 && notices.getNotification(id) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return notices.getNotification(id);
    }

    /** An open network whose directory record logs in by DS. */
    private static WiFiNetwork cafe() {
        // The capabilities "[ESS]" carry no security, so the network is open.
        WiFiNetwork network = new WiFiNetwork("Cafe", "00:11:22:33:44:55", "[ESS]", -50, 2412);
        WifiNetworkRecord record = new WifiNetworkRecord();
        // The record's DS auth method and UNKNOWN source are what the notice path is given to act
        // on.
        record.setAuthMethod("DS");
        record.setSource(IdentitySearchMode.UNKNOWN);
        network.setNetworkRecord(record);
        return network;
    }

    @Test
    public void networksNoticeSnoozesUntilTheAlarmWakesItUp() throws Exception {
        ServiceController<NotificationService> controller = Robolectric.buildService(NotificationService.class).create();
        NotificationService service = controller.get();
        WiFiNetwork network = cafe();

        ShadowSystemClock.advanceBy(Duration.ofMinutes(2)); // a device is up longer than the minute between notices
        // Called statically with the service instance, as the notice path is reached without an
        // intent.
        NotificationService.handleAvailableNetwork(service, network);
        Notification notice = waitForNotice(0);
        assertNotNull(notice);
        // Two actions are expected, the first titled with the snooze string formatted for 1.
        assertEquals(2, notice.actions.length);
        assertEquals(context.getString(R.string.scan_notification_snooze, 1), notice.actions[0].title.toString());

        // Sending the first action's PendingIntent is the same as pressing snooze; the idle lets
        // its handler run.
        notice.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        SettingsManager settings = SettingsManager.getInstance(context);
        assertTrue(settings.getNotificationSnoozeState());
        // Snoozing must both set the flag and cancel notice 0.
        assertEquals(null, notices.getNotification(0));
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The alarm set by the snooze is fired by sending its operation directly instead of
        // advancing the clock.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(settings.getNotificationSnoozeState());
        // Destroyed so that this service does not act on events of later tests.
        controller.destroy();
    }

    @Test
    public void aDestroyedServiceNoLongerActsOnWifiEvents() throws Exception {
        ServiceController<NotificationService> controller = Robolectric.buildService(NotificationService.class).create();
        WiFiNetwork network = cafe();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
        NotificationService.handleAvailableNetwork(controller.get(), network);
        assertNotNull(waitForNotice(0));

        // After destroy, a Wi-Fi state event is broadcast; notice 0 still being there shows no
        // listener of the destroyed service removed it.
        controller.destroy();
        EventCenter.getInstance().broadcast(new OMWiFiStateChangeEvent(WifiManager.WIFI_STATE_DISABLED, WifiManager.WIFI_STATE_ENABLED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(notices.getNotification(0));
    }

    @Test
    public void provisioningResultIsPostedAsANotice() throws Exception {
        ServiceController<NotificationService> controller = Robolectric.buildService(NotificationService.class).create();
        // Result code 10 is expected to come out as notice 2 with the wrong-PIN header, as the
        // asserts below check.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ClientProvisioning.ACTION_PROVISION_RESULT)
                .putExtra(ClientProvisioning.EXTRA_RESULT_KEY, 10));
        Notification notice = waitForNotice(2);
        assertNotNull(notice);
        assertEquals(context.getString(R.string.provision_header_wrongpin),
                shadowOf(notice).getContentTitle().toString());
        controller.destroy();
    }
}
