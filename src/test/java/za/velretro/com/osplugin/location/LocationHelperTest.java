/*
 * Robolectric tests check that once LocationHelper registers, a simulated device fix is published
 * on EventCenter as an OMLocationEvent and collected here. setUp clears the helper singleton and
 * subscribes a collector before each test. Each test registers, then calls fix(), which drains the
 * helper's locationThread looper and the main looper until an event arrives. The tests vary
 * whether a package named com.google.android.gms is installed and whether the network provider
 * exists.
 */
package za.velretro.com.osplugin.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import za.velretro.com.bus.EventCenter;
import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.events.OMLocationEvent;

/** Job 5: location requests become OMLocationEvents, from the fused client or the LocationManager. */
@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {
    private Context app;
    private LocationManager locationManager;
    /**
     * Collects every OMLocationEvent from the subscription in setUp; tests read index 0, the first
     * fix delivered.
     */
    private final List<OMLocationEvent> fixes = new ArrayList<OMLocationEvent>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The helper is a process singleton made from the first context; each test gets a new one.
        setStatic(LocationHelper.class, "instance", null);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        EventCenter.getInstance().subscribe(OMLocationEvent.class, new EventReceiver<OMLocationEvent>() {
            @Override
            public void onEvent(OMLocationEvent fix) {
                fixes.add(fix);
            }
        });
    }

    @Test
    public void withoutPlayServicesTheLocationManagerGivesTheFix() throws Exception {
        // The expected strings show rounding to five decimals: -26.2041234 becomes "-26.20412" and
        // 28.0473456 becomes "28.04735".
        LocationHelper.getInstance(app).register(true);
        fix(LocationManager.GPS_PROVIDER, -26.2041234, 28.0473456);

        assertEquals("-26.20412", fixes.get(0).getLat());
        assertEquals("28.04735", fixes.get(0).getLong());
        assertEquals(LocationManager.GPS_PROVIDER, fixes.get(0).getProvider());
    }

    @Test
    public void withPlayServicesTheFusedClientGivesTheFix() throws Exception {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);
        LocationHelper.getInstance(app).register(true);
        fix(LocationManager.NETWORK_PROVIDER, 48.8566, 2.3522);

        // Inputs with fewer than five decimals are expected back unchanged, with no padding zeros.
        assertEquals("48.8566", fixes.get(0).getLat());
        assertEquals("2.3522", fixes.get(0).getLong());
        assertTrue(LocationHelper.getInstance(app).locationService instanceof GooglePlayLocationService);
    }

    @Test
    @Config(shadows = LocationHelperTest.NoNetworkProviderShadow.class)
    public void withoutANetworkProviderTheGpsStillGivesTheFix() throws Exception {
        LocationHelper.getInstance(app).register(true);
        fix(LocationManager.GPS_PROVIDER, -33.9249, 18.4241);

        // Gives a clear failure message before get(0) would throw on an empty list.
        assertFalse("no fix reached the app", fixes.isEmpty());
        assertEquals("-33.9249", fixes.get(0).getLat());
        assertEquals("18.4241", fixes.get(0).getLong());
        assertEquals(LocationManager.GPS_PROVIDER, fixes.get(0).getProvider());
    }

    /** Lets the location thread register, then the device reports the fix. */
    private void fix(String provider, double latitude, double longitude) throws Exception {
        // The helper requests updates on its own thread; draining it first makes the listener
        // exist before the fix is simulated, otherwise the fix is lost.
        shadowOf(LocationHelper.locationThread.getLooper()).idle();
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(location);
        // Delivery may pass between the location thread and the main looper, so both are drained
        // in turns, for at most 100 rounds, until the first event lands.
        for (int i = 0; i < 100 && fixes.isEmpty(); i++) {
            shadowOf(LocationHelper.locationThread.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * A static field is set through a null target; setAccessible allows a private field.
     */
    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * A device whose location service has no network provider. Like the framework, and unlike
     * Robolectric's default, it refuses a request on a provider it lacks.
     */
    @Implements(LocationManager.class)
    public static class NoNetworkProviderShadow extends ShadowLocationManager {
        public NoNetworkProviderShadow() {
            // With the network provider gone, hasProvider returns false for it in
            // requestLocationUpdates.
            removeProvider(LocationManager.NETWORK_PROVIDER);
        }

        @Implementation
        @Override
        protected void requestLocationUpdates(String provider, long minTime, float minDistance,
                LocationListener listener) {
            if (!hasProvider(provider)) {
                throw new IllegalArgumentException("provider \"" + provider + "\" does not exist");
            }
            // Only a request on an existing provider reaches the base shadow, which then delivers
            // simulated fixes to the listener.
            super.requestLocationUpdates(provider, minTime, minDistance, listener);
        }
    }
}
