/*
 * Tests the notifications manager in three steps. It writes the manager's XML configuration and
 * English resource strings into the profile config directory, reinitialises the singleton, and
 * posts notifications by customer key with a listener that records each dismissing button. One
 * test shows a dialog over a BaseActivity and queues two toasts behind it. Dismissing the dialog
 * must then release the urgent toast before the low-priority one. The other test stores a rejected
 * choice in the agreements preferences and expects Reject to reach the listener with no dialog
 * shown. waitFor alternates main-looper idling with short sleeps so work posted from other threads
 * gets run.
 */
package za.velretro.com.Ui.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import za.velretro.com.Ui.BaseActivity;
import za.velretro.com.config.ConfigManager;
import za.velretro.com.config.ConfigOrigin;
import za.velretro.com.config.ProfileScope;

/** Job 1: configured notifications shown by mode, one at a time, by priority. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsManagerTest {
    /**
     * Buttons that dismissed notifications, in arrival order. The list is locked both where the
     * listener adds to it and where the second test polls it.
     */
    private final List<NotificationButton> dismissed = new ArrayList<NotificationButton>();
    private final DismissListener recorder = new DismissListener() {
        @Override
        public void onNotificationDismissed(NotificationButton button) {
            synchronized (dismissed) { dismissed.add(button); }
        }
    };

    /**
     * Writes one XML file at the profile-scoped path that ConfigManager builds for the name,
     * creating parent directories first. FileWriter replaces any earlier content, so each test's
     * file fully defines the configuration.
     */
    static void write(String name, String xml) throws IOException {
        File file = new File(ConfigManager.getInstance(RuntimeEnvironment.getApplication())
                .makeConfigPath(ProfileScope.Profile, ConfigOrigin.None, name));
        file.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(file)) { out.write(xml); }
    }

    /**
     * Polls at most 500 rounds of idle plus a 10 ms sleep. It never fails on timeout, so the
     * assertions after it are what report a condition that never held.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Three notifications: a dialog with one Accept button, a Low-priority toast and an Urgent
     * toast, each toast with timeout 1. Their text ids resolve through the resources file, so
     * reinit comes only after both files are written.
     */
    private void loadConfig() throws IOException {
        write("Notifications.xml", "<NotificationConfig><Notifications>"
                + "<Notification id=\"Welcome\"><Dialog titleid=\"Welcome.Title\" Icon=\"Information\">"
                + "<Label textid=\"Welcome.Text\"/>"
                + "<Button type=\"Accept\" textid=\"Welcome.Ok\" onClickAction=\"DoNothing\"/></Dialog></Notification>"
                + "<Notification id=\"Later\" priority=\"Low\"><Toast textid=\"Later.Text\" timeout=\"1\"/></Notification>"
                + "<Notification id=\"Now\" priority=\"Urgent\"><Toast textid=\"Now.Text\" timeout=\"1\"/></Notification>"
                + "</Notifications></NotificationConfig>");
        write("NotificationsResources-en-US.xml", "<Resources>"
                + "<Resource ID=\"Welcome.Title\"><Value>Welcome</Value></Resource>"
                + "<Resource ID=\"Welcome.Text\"><Value>Your hotspots are ready.</Value></Resource>"
                + "<Resource ID=\"Welcome.Ok\"><Value>Got it</Value></Resource>"
                + "<Resource ID=\"Later.Text\"><Value>later toast</Value></Resource>"
                + "<Resource ID=\"Now.Text\"><Value>urgent toast</Value></Resource></Resources>");
        NotificationsManager.getInstance().reinit();
    }

    @Test
    public void dialogShowsOverTheScreenWithItsTextsAndQueuedToastsFollowByPriority() throws Exception {
        loadConfig();
        // A resumed activity gives the dialog a screen to appear over before anything is posted.
        Robolectric.buildActivity(BaseActivity.class).setup();
        NotificationsManager manager = NotificationsManager.getInstance();
        manager.postNotification(new ResourceKey(KeyScope.Customer, "Welcome"), recorder);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("Welcome", shadowOf(dialog).getTitle().toString());
        assertEquals("Your hotspots are ready.", shadowOf(dialog).getMessage().toString());

        // Queued behind the dialog: the urgent one comes first although posted last.
        manager.postNotification(new ResourceKey(KeyScope.Customer, "Later"), recorder);
        manager.postNotification(new ResourceKey(KeyScope.Customer, "Now"), recorder);
        // The pause gives a toast time to appear if it were not held back. None may show while the
        // dialog is up.
        Thread.sleep(100);
        assertEquals(0, ShadowToast.shownToastCount());

        // Accepting releases the queue: the recorder gets Accept first, and then the Urgent toast
        // shows ahead of the Low one that was posted earlier.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(ButtonType.Accept, dismissed.get(0).getType());
        assertEquals("urgent toast", ShadowToast.getTextOfLatestToast());

        // Advancing the clock one second lets the first toast's timeout of 1 run out, so the next
        // queued toast can follow.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        waitFor(() -> ShadowToast.shownToastCount() > 1);
        assertEquals("later toast", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRememberedChoiceAnswersWithoutShowing() throws Exception {
        write("Notifications.xml", "<NotificationConfig><Notifications>"
                + "<Notification id=\"Terms\"><Agreement titleid=\"T\"><Label textid=\"T\"/>"
                + "<Button type=\"Accept\" textid=\"T\" onClickAction=\"DoNothing\"/>"
                + "<Button type=\"Reject\" textid=\"T\" onClickAction=\"DoNothing\"/></Agreement></Notification>"
                + "</Notifications></NotificationConfig>");
        NotificationsManager.getInstance().reinit();
        // The stored answer is keyed as scope, then id ("Customer:Terms"), with the button type's
        // name as its value. commit writes it synchronously, before the post.
        RuntimeEnvironment.getApplication().getSharedPreferences("AgreementsStore", 0).edit()
                .putString("Customer:Terms", "Reject").commit();

        NotificationsManager.getInstance().postNotification(new ResourceKey(KeyScope.Customer, "Terms"), recorder);
        waitFor(() -> { synchronized (dismissed) { return !dismissed.isEmpty(); } });
        assertEquals(ButtonType.Reject, dismissed.get(0).getType());
        // The remembered Reject is delivered without creating any dialog in this test.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }
}
