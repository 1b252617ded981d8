/*
 * Exercises four hotspot services against the stub server: geocoding an address, fetching the map
 * key, taking the next location fix as the current location, and submitting a problem report. The
 * report is queued on disk while the server is down. Results land in static HotspotState fields,
 * in the detector's getters, or in the report helper's disk file. Completion is detected through
 * the HotspotEvent ordinals the shared recorder collects.
 */
package za.velretro.com.Hotspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.HotspotServerHandler;
import za.velretro.com.bus.EventCenter;
import za.velretro.com.events.OMConnectivityEvent;
import za.velretro.com.events.OMLocationEvent;
import za.velretro.com.state.ConnectionLevel;

/** Job 4: address geocoding, map key, current location, hotspot report. */
@RunWith(RobolectricTestRunner.class)
public class HotspotServicesTest {
    private Context app;
    private Activity activity;
    private final List<Integer> messages = new ArrayList<Integer>();
    private final Handler handler = HotspotTestSupport.recorder(messages);

    @Before
    public void setUp() throws Exception {
        app = HotspotTestSupport.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Brings the server back up after each test, so a failed report assertion cannot leave it
        // down for the next test.
        HotspotServerHandler.setDown(false);
    }

    @Test
    public void anAddressTheDeviceCannotPlaceIsGeocodedOnTheWeb() throws Exception {
        new HotspotGeocoder(activity, handler, "Cape Town, South Africa").GeocodingLoction();
        HotspotTestSupport.waitFor(() -> messages.contains(HotspotEvent.GEOCODING_RESULT.ordinal()));

        // The result is read from static HotspotState, not from the geocoder object.
        assertEquals("-33.9249", HotspotState.locationStrings.getLat());
        assertEquals("18.4241", HotspotState.locationStrings.getLng());
    }

    @Test
    public void theMapKeyComesFromTheHotspotServer() throws Exception {
        new HotspotGoogleApiKeyHandler(activity, handler).search();
        HotspotTestSupport.waitFor(() -> messages.contains(HotspotEvent.GOOGLE_API_KEY_RESULT.ordinal()));

        // Only checks that selectedCity is non-empty once the key result has been posted.
        assertTrue(HotspotState.selectedCity.length() > 0);
    }

    @Test
    public void theCurrentLocationIsTheNextFix() throws Exception {
        HotspotDetectCurrentLocation detector = new HotspotDetectCurrentLocation(activity, handler);
        // The progress dialog is switched off before detecting; the fix is then broadcast by hand
        // on the bus.
        detector.setShowProgressDialog(false);
        detector.detectCurrentLocation();
        // Broadcast after detectCurrentLocation(), so the detector is already listening; the
        // latitude and longitude strings must come back unchanged.
        EventCenter.getInstance().broadcast(new OMLocationEvent("51.5074", "-0.1278", "gps", System.currentTimeMillis()));
        HotspotTestSupport.waitFor(() -> messages.contains(HotspotEvent.LOCATION_CHANGED.ordinal()));

        assertEquals("51.5074", detector.getLat());
        assertEquals("-0.1278", detector.getLong());
    }

    @Test
    public void aReportThatCannotBeSentIsQueuedAndSentWhenBackOnline() throws Exception {
        HotspotReportHelper reports = new HotspotReportHelper(app);
        reports.initialize();
        String report = "{\"SSID\":\"Velretro Hotspot\",\"problem\":\"no login page\"}";
        // With the server down the submit fails and the report must be written to disk; waitFor
        // polls readFromDisk() until it equals the report JSON.
        HotspotServerHandler.setDown(true);
        new HotspotReportSubmitTask(reports).execute(report, "true");
        HotspotTestSupport.waitFor(() -> report.equals(reports.readFromDisk()));

        HotspotServerHandler.setDown(false);
        // An ONLINE connectivity event must make the helper resend the queued report; an empty
        // disk file marks it as sent.
        EventCenter.getInstance().broadcast(new OMConnectivityEvent(ConnectionLevel.ONLINE, "wifi"));
        HotspotTestSupport.waitFor(() -> reports.readFromDisk().isEmpty());

        // Only the last received report is compared, so reports received earlier do not affect the
        // result.
        List<String> received = HotspotServerHandler.receivedReports();
        assertEquals(report, received.get(received.size() - 1));
    }
}
