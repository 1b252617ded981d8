package za.velretro.com.GCM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.GcmHandler;
import stubserver.StubServer;
import za.velretro.com.config.SettingsManager;

/** Job 6: registration with GCM, and the record posted to the push back end. */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrarTest {
    @Test
    public void registeringPostsTheDeviceRecordUnderItsNewId() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        StubServer.start();
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);

        PushRegistrar.getInstance().register(app);
        JSONObject record = null;
        for (int i = 0; i < 500 && record == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            String id = SettingsManager.getInstance(app).getRegistrationId();
            record = id.isEmpty() ? null : GcmHandler.registration(id);
        }

        assertNotNull(record);
        assertEquals("Android", record.get("targetPlatform"));
        assertEquals(app.getString(za.velretro.com.R.string.product_name), record.get("prodName"));
    }
}
