package za.velretro.com.Hotspot;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipInputStream;

import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;
import za.velretro.com.Update.ProvisionManager;
import za.velretro.com.osplugin.location.LocationHelper;
import za.velretro.com.config.ApplicationPrefs;

/** What the hotspot tests share: the stand-in server, waits. */
final class HotspotTestSupport {
    /**
     * Static helpers only, so it has no instances.
     */
    private HotspotTestSupport() {
    }

    /** The stand-in server, the app activated on its bundled profile as on its first launch. */
    static Context start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Static in the app, set once a process; here each test is a new process.
        setStatic(HotspotDbWrapper.class, "appContext", app);
        // Cleared for the same reason as appContext, so no instance outlives the previous test.
        setStatic(LocationHelper.class, "instance", null);
        StubServer.start();
        // Activation finishes later. start returns only once the activated state reads 2.
        ProvisionManager.getInstance(app).loadFromBundle();
        waitFor(() -> ApplicationPrefs.getInstance(app).getAppActivatedState() == 2);
        return app;
    }

    /**
     * Sets a static field, even a private one. The null target passed to set is what selects the
     * static.
     */
    static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** A handler on the main looper that records each message's what. */
    static Handler recorder(final List<Integer> messages) {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                messages.add(message.what);
            }
        };
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 500 rounds of idle plus 20 ms sleep, about 10 seconds, before it gives up.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checked once more after the loop, so a condition met during the last round still passes.
        if (!condition.call()) {
            throw new AssertionError("timed out");
        }
    }

    /** What HotspotDownloadActivity does: the server's zip, its db3 entry as databases/hotspots.db. */
    static void installOfflineDatabase(Context app) throws Exception {
        File databases = new File(app.getApplicationInfo().dataDir, "databases");
        // The result is ignored because the directory may already exist.
        databases.mkdirs();
        try (InputStream in = new URL(HotspotUrls.getHotspotDownloadURI("All")).openStream();
                ZipInputStream zip = new ZipInputStream(in);
                FileOutputStream out = new FileOutputStream(new File(databases, "hotspots.db"))) {
            // Only the first entry is copied, so the zip must hold the db3 file first.
            zip.getNextEntry();
            // InputStream.transferTo needs Java 9 or later.
            zip.transferTo(out);
        }
    }
}
