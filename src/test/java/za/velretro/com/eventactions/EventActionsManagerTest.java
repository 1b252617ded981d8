/*
 * Writes customer, partner and global event-action files and their toast notifications into the
 * profile config folder, reloads both managers, then dispatches two events. The first event must
 * show the customer's Hello rather than the partner's same-named Greet. The second must show the
 * partner's Tip rather than the global one. Exact toast counts catch an overridden action that ran
 * as well.
 */
package za.velretro.com.eventactions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import za.velretro.com.Ui.notifications.NotificationsManager;
import za.velretro.com.config.ConfigManager;
import za.velretro.com.config.ConfigOrigin;
import za.velretro.com.config.ProfileScope;
import za.velretro.com.dispatch.EventManager;
import za.velretro.com.dispatch.ScanEvent;
import za.velretro.com.dispatch.UsageEvent;

/** Job 4: configured actions run on their trigger, a customer or partner action overriding a same-named one below it. */
@RunWith(RobolectricTestRunner.class)
public class EventActionsManagerTest {
    /**
     * Writes the XML at the path the config manager gives for a profile-scope file, creating the
     * parent folders first so the write does not fail on a missing folder.
     */
    private static void write(String name, String xml) throws IOException {
        File file = new File(ConfigManager.getInstance(RuntimeEnvironment.getApplication())
                .makeConfigPath(ProfileScope.Profile, ConfigOrigin.None, name));
        file.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(file)) { out.write(xml); }
    }

    /**
     * Builds a file with one event and one action that shows the given notification; the values go
     * into the XML unescaped, so they must hold no quotes or angle brackets.
     */
    private static String actions(String event, String name, String notification) {
        return "<CustomEventActions><Events><Event name=\"" + event + "\"><Actions><Action name=\"" + name
                + "\" scope=\"ANY\"><NotifyAction id=\"" + notification + "\"/></Action></Actions></Event></Events></CustomEventActions>";
    }

    /**
     * Writes one toast notification and its en-US text; e.g. toast("Notifications", "Hello", ...)
     * writes Notifications.xml and NotificationsResources-en-US.xml.
     */
    private static void toast(String file, String id, String text) throws IOException {
        write(file + ".xml", "<NotificationConfig><Notifications><Notification id=\"" + id + "\"><Toast textid=\"" + id
                + "\" timeout=\"0\"/></Notification></Notifications></NotificationConfig>");
        write(file + "Resources-en-US.xml", "<Resources><Resource ID=\"" + id + "\"><Value>" + text + "</Value></Resource></Resources>");
    }

    /** Waits for the toast count to reach the given number, then a little longer for any extra toast. */
    private static void idleUntilShown(int count) throws Exception {
        // Up to 500 rounds of 10 ms, about five seconds, idling the main looper until enough
        // toasts have shown.
        for (int i = 0; i < 500 && ShadowToast.shownToastCount() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A further 30 rounds, about 0.3 s, give a duplicate toast time to appear so the exact
        // count checks can catch it.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void triggeredActionsRunWithOverridesResolvedByScope() throws Exception {
        // Customer level: OnAccountChanged runs Greet, showing Hello.
        write("EventActions.xml", actions("OnAccountChanged", "Greet", "Hello"));
        // Partner level: a same-named Greet with its own notification, and a Tip action for
        // OnAppStartup.
        write("PartnerEventActions.xml", "<CustomEventActions><Events>"
                + "<Event name=\"OnAccountChanged\"><Actions><Action name=\"Greet\" scope=\"ANY\"><NotifyAction id=\"PartnerHello\"/></Action></Actions></Event>"
                + "<Event name=\"OnAppStartup\"><Actions><Action name=\"Tip\" scope=\"ANY\"><NotifyAction id=\"Tip\"/></Action></Actions></Event>"
                + "</Events></CustomEventActions>");
        // Global level: a same-named Tip for OnAppStartup, which the partner's Tip should
        // override.
        write("GlobalEventActions.xml", actions("OnAppStartup", "Tip", "GlobalTip"));
        toast("Notifications", "Hello", "customer hello");
        // Written by hand because this file holds two toasts, which the toast helper cannot build.
        write("PartnerNotifications.xml", "<NotificationConfig><Notifications>"
                + "<Notification id=\"PartnerHello\"><Toast textid=\"PartnerHello\" timeout=\"0\"/></Notification>"
                + "<Notification id=\"Tip\"><Toast textid=\"Tip\" timeout=\"0\"/></Notification></Notifications></NotificationConfig>");
        write("PartnerNotificationsResources-en-US.xml", "<Resources><Resource ID=\"PartnerHello\"><Value>partner hello</Value></Resource>"
                + "<Resource ID=\"Tip\"><Value>partner tip</Value></Resource></Resources>");
        toast("GlobalNotifications", "GlobalTip", "global tip");
        // Both managers reinit so they read the files just written.
        NotificationsManager.getInstance().reinit();
        EventActionsManager.getInstance().reinit();

        // The account screen and the dashboard send these.
        EventManager.getInstance().dispatchEvent(new ScanEvent(), 4);
        idleUntilShown(1);
        // Exactly one toast, the customer's, so the partner's Greet of the same name did not also
        // run.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("customer hello", ShadowToast.getTextOfLatestToast());
        EventManager.getInstance().dispatchEvent(new UsageEvent(), 4);
        idleUntilShown(2);
        // The second toast is the partner's tip, and a count of two shows the global Tip did not
        // run as well.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("partner tip", ShadowToast.getTextOfLatestToast());
    }
}
