/*
 * Drives the hotspot finder's list, map, detail, download and report screens under Robolectric,
 * building each one from the intent the screen before it started. setUp registers a package under
 * the Play services name, turns on the network location provider, loads the bundled profile, and
 * then waits for the activation state and an internet check before any test runs. Most tests begin
 * with openListNearChicago, which broadcasts a fixed location and waits for rows, and then follow
 * taps through next. waitFor idles the main looper between polls, so results that background
 * threads post back to it are delivered.
 */
package za.velretro.com.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import stubserver.HotspotServerHandler;
import stubserver.StubServer;
import za.velretro.com.R;
import za.velretro.com.Hotspot.HotspotRecord;
import za.velretro.com.Hotspot.HotspotUtils;
import za.velretro.com.Update.ProvisionManager;
import za.velretro.com.bus.EventCenter;
import za.velretro.com.config.ApplicationPrefs;
import za.velretro.com.config.SettingsManager;
import za.velretro.com.conn.ConnectionManager;
import za.velretro.com.events.OMLocationEvent;

/**
 * The hotspot finder's five screens, each opened from the intent the app sends (the dashboard's,
 * then each screen's own), against the stand-in hotspot server.
 */
@RunWith(RobolectricTestRunner.class)
public class HotspotScreensTest {
    private Context app;
    /**
     * Kept so a test can pause the list after opening the map; only openListNearChicago sets it,
     * so it is null in tests that never call that method.
     */
    private ActivityController<HotspotListActivity> listController;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StubServer.start();
        // Registers a package record under the Play services name with the shadow package manager,
        // so any lookup of that package name finds it installed.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);
        // With the network provider on, location counts as available, which the list test relies
        // on when it checks that the no-location hint stays hidden.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The app activated on its bundled profile, as on its first launch.
        ProvisionManager.getInstance(app).loadFromBundle();
        // Loading the profile may finish later than the call returns, so setUp polls the stored
        // activation state until it reaches the value the load leaves, or times out.
        waitFor(() -> ApplicationPrefs.getInstance(app).getAppActivatedState() == 2);
        // The app's settings are process-wide singletons that outlive a test's application.
        SettingsManager.getInstance(app).setHotspotOfflineDataOn(false);
        // Running from the app's start on: the connection manager has seen the mobile network.
        ConnectionManager.getInstance(app);
        // Holds setUp until HotspotUtils.checkInternetConnection returns true, so every test
        // starts after that check has passed; it fails after waitFor's 500 rounds.
        waitFor(() -> HotspotUtils.checkInternetConnection(app));
    }

    /** The list as the dashboard opens it, filled for the device's position in Chicago. */
    private HotspotListActivity openListNearChicago() throws Exception {
        // FLAG_ACTIVITY_CLEAR_TOP matches the intent the dashboard sends, and keeping the
        // controller lets a test drive the list's lifecycle later.
        listController = Robolectric.buildActivity(HotspotListActivity.class,
                new Intent(app, HotspotListActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).setup();
        HotspotListActivity list = listController.get();
        // The fix at 41.8781, -87.6298 is what the list is filled for, and the same pair later
        // appears as the start address in the directions intent.
        EventCenter.getInstance().broadcast(new OMLocationEvent("41.8781", "-87.6298", "network", System.currentTimeMillis()));
        ListView rows = (ListView) list.findViewById(R.id.list);
        // The count stays at zero until the search result has been delivered on the main looper,
        // so the method waits here rather than reading the rows at once.
        waitFor(() -> rows.getAdapter().getCount() > 0);
        return list;
    }

    @Test
    public void theListShowsTheHotspotsNearTheDeviceNearestFirst() throws Exception {
        HotspotListActivity list = openListNearChicago();

        List<HotspotRecord> found = list.mHotspotSearch.getHotspotList();
        ListView rows = (ListView) list.findViewById(R.id.list);
        // The adapter shows at most 100 rows however many the search found: for example, 130 found
        // gives 100 rows and 40 found gives 40.
        assertEquals(Math.min(found.size(), 100), rows.getAdapter().getCount());
        // With location on, neither the no-location nor the no-map hint stands above the results.
        assertEquals(View.GONE, list.findViewById(R.id.instruction_no_gps).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.instruction_no_map).getVisibility());
        // Distances start from zero and must not fall along the list, so the search returns the
        // nearest first; neighbours at equal distances still pass.
        double last = 0;
        for (HotspotRecord hotspot : found) {
            assertEquals("Chicago", hotspot.getmCity());
            assertTrue(hotspot.getmDistance() >= last);
            last = hotspot.getmDistance();
        }
        // getView with a null convertView inflates a fresh row, so the first title can be read
        // without the ListView having been laid out.
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals(found.get(0).getmSiteName(), ((TextView) first.findViewById(R.id.siteName)).getText().toString());

        // A keyword near a typed city: the city is geocoded and only matching sites there are listed.
        list.findViewById(R.id.city_edittext_id).performClick();
        // Idling runs the work the click posted, so the keyword dialog fragment exists before it
        // is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        HotspotKeywordDialog keyword = (HotspotKeywordDialog) list.getSupportFragmentManager().findFragmentByTag("keyword edit");
        keyword.keywordField.setText("Hotel");
        keyword.nearField.setText("New York");
        // The object in use before the search is kept, so the wait below can tell that the keyword
        // search has replaced it rather than reading the old Chicago results.
        Object nearby = list.mHotspotSearch;
        keyword.getView().findViewById(R.id.search_button).performClick();
        // Both checks are needed, because a new search object can be in place before its list has
        // arrived.
        waitFor(() -> list.mHotspotSearch != nearby && list.mHotspotSearch.getHotspotList() != null);
        assertTrue(list.mHotspotSearch.getHotspotList().size() > 0);
        for (HotspotRecord hotspot : list.mHotspotSearch.getHotspotList()) {
            assertEquals("New York", hotspot.getmCity());
            assertTrue(hotspot.getmSiteName().contains("Hotel"));
        }
    }

    @Test
    public void theMapShowsTheListAndSamplesWhereTheCameraMoves() throws Exception {
        HotspotListActivity list = openListNearChicago();
        list.findViewById(R.id.map_button_id).performClick();
        // Pauses the list as the platform does when another screen comes to the front, before the
        // map is built from the intent the list sent.
        listController.pause();
        HotspotMapActivity map = next(list, HotspotMapActivity.class);

        // The camera starts on the list's Chicago fix; the check allows 0.1 degree around 41.88.
        LatLng chicago = map.map.getProjection().getVisibleRegion().latLngBounds.getCenter();
        assertEquals(41.88, chicago.latitude, 0.1);
        // While the camera has not moved, refresh stays hidden; the move below is what makes it
        // appear.
        assertEquals(View.GONE, map.refreshButton.getVisibility());

        // After the move to New York, refresh searches around the new centre, so every result it
        // returns must be in New York.
        map.map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(40.7128, -74.0060)));
        assertEquals(View.VISIBLE, map.refreshButton.getVisibility());
        map.refreshButton.performClick();
        waitFor(() -> map.hotspotSearch.getHotspotList() != null);
        assertTrue(map.hotspotSearch.getHotspotList().size() > 0);
        for (HotspotRecord hotspot : map.hotspotSearch.getHotspotList()) {
            assertEquals("New York", hotspot.getmCity());
        }
    }

    @Test
    public void theDetailShowsTheTappedHotspotsPlacePhotoAndStreetViewAndLeadsThere() throws Exception {
        HotspotListActivity list = openListNearChicago();
        ListView rows = (ListView) list.findViewById(R.id.list);
        // Tapping row 0 opens the detail for the nearest hotspot, which is record 0 of the list's
        // search.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        HotspotDetailActivity detail = next(list, HotspotDetailActivity.class);
        HotspotRecord hotspot = list.mHotspotSearch.getHotspotList().get(0);

        // Google's Places (details, photo) and Street View, at Google's hosts.
        TextView website = (TextView) detail.findViewById(R.id.website);
        // The website line, at least one photo reference and the started Street View search each
        // finish at different times, so the test waits for all three before it asserts anything.
        waitFor(() -> website.isShown() && !detail.photoRefs.isEmpty() && detail.searchStarted);
        assertEquals("https://www.example.com/hotspots/" + hotspot.getmUID(), website.getText().toString());
        assertTrue(detail.photoPager.isShown());
        assertTrue(detail.findViewById(R.id.street_view).isShown());
        assertEquals(hotspot.getmSiteName(), ((TextView) detail.findViewById(R.id.hotspot_title_id)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.address)).getText().toString().contains("Chicago"));
        detail.findViewById(R.id.direction).performClick();
        Intent directions = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // The start address is the Chicago fix broadcast in openListNearChicago, and the
        // destination begins with the tapped record's latitude.
        assertTrue(directions.getDataString().contains("saddr=41.8781,-87.6298&daddr=" + hotspot.getmLatitude()));
    }

    @Test
    public void theStreetViewTileTappedBeforeItLoadsOpensTheMapAtTheHotspot() throws Exception {
        HotspotListActivity list = openListNearChicago();
        ListView rows = (ListView) list.findViewById(R.id.list);
        // The images' downloads held, so the tile is tapped before Street View has loaded.
        ShadowPausedAsyncTask.overrideExecutor(download -> { });
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        HotspotDetailActivity detail = next(list, HotspotDetailActivity.class);
        HotspotRecord hotspot = list.mHotspotSearch.getHotspotList().get(0);

        // No map was left yet in this run, so the map has only the record it is handed.
        detail.findViewById(R.id.street_view).performClick();
        HotspotMapActivity map = next(detail, HotspotMapActivity.class);
        LatLng centre = map.map.getProjection().getVisibleRegion().latLngBounds.getCenter();
        // A match within 0.01 degree of the record's own coordinates shows the map centred on the
        // handed hotspot and not on the Chicago fix.
        assertEquals(hotspot.getmLatitude(), centre.latitude, 0.01);
        assertEquals(hotspot.getmLongitude(), centre.longitude, 0.01);
    }

    @Test
    public void theDownloadFetchesTheOfflineDatabaseAndTurnsOfflineModeOn() throws Exception {
        // Gives the data directory a million total, free and available blocks, so StatFs queries
        // on it report ample room.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 1000000, 1000000);
        // The directory of the databases that the app opens from its start on.
        new File(app.getApplicationInfo().dataDir, "databases").mkdirs();
        HotspotDownloadActivity download = Robolectric.buildActivity(HotspotDownloadActivity.class,
                new Intent(app, HotspotDownloadActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).setup().get();
        // A fresh download screen is in START before anything has been clicked.
        assertEquals(DownloadState.START, download.downloadStatus);

        download.statusButton.performClick();
        // DONE is awaited first, and the length check then confirms that a non-empty hotspots.db
        // was written to the screen's database path.
        waitFor(() -> download.downloadStatus == DownloadState.DONE);
        assertTrue(new File(download.databasePath, "hotspots.db").length() > 0);
        assertEquals("100 %", download.percentageTv.getText().toString());
        View offline = download.findViewById(R.id.switch_offline);
        assertTrue(offline.isShown());
        // setUp turned offline data off, so reading it as on here shows that the switch's click
        // stored the setting.
        offline.performClick();
        assertTrue(SettingsManager.getInstance(app).isHotspotOfflineDataOn());
    }

    @Test
    public void theReportScreenSendsTheReport() throws Exception {
        HotspotListActivity list = openListNearChicago();
        ListView rows = (ListView) list.findViewById(R.id.list);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        HotspotDetailActivity detail = next(list, HotspotDetailActivity.class);
        detail.findViewById(R.id.report).performClick();
        HotspotReportActivity report = next(detail, HotspotReportActivity.class);

        // The second check box and the free text both have to reach the server, as the two asserts
        // on the sent report show.
        report.findViewById(R.id.check2).performClick();
        ((EditText) report.findViewById(R.id.other_feedback_id)).setText("login page never loads");
        // The server's list of reports can already hold entries, so the count before the click
        // marks the index where the new report will appear.
        int before = HotspotServerHandler.receivedReports().size();
        report.submitButton.performClick();
        waitFor(() -> HotspotServerHandler.receivedReports().size() > before);
        String sent = HotspotServerHandler.receivedReports().get(before);
        assertTrue(sent.contains("hotspot_not_working"));
        assertTrue(sent.contains("login page never loads"));
        assertTrue(report.isFinishing());
    }

    /** Opens the screen that the given one started, from the very intent it sent. */
    private static <T extends Activity> T next(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // taken only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A missing intent, or one for another class, fails at once and names what was actually
        // started.
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + ", got " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 500 times with 20 ms sleeps, about 10 s plus idling time, and runs the main
        // looper on each round so posted results arrive.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The final check after the loop lets a condition that turns true on the last round still
        // pass.
        if (!condition.call()) {
            throw new AssertionError("timed out");
        }
    }
}
