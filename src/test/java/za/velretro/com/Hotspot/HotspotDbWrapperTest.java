/*
 * Checks the offline hotspot database installed by HotspotTestSupport. It must be non-empty, and
 * the nearby, by-city and city-name queries must return matching rows. A cursor must stay usable
 * after other queries run, and once the database file is deleted the city query must return null.
 * Each test installs the database itself after setUp starts the test environment.
 */
package za.velretro.com.Hotspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 2: the offline database from the server's zip, served by HotspotContentProvider. */
@RunWith(RobolectricTestRunner.class)
public class HotspotDbWrapperTest {
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = HotspotTestSupport.start();
    }

    @Test
    public void theDownloadedDatabaseAnswersNearbyByCityAndCityQueries() throws Exception {
        HotspotTestSupport.installOfflineDatabase(app);
        assertFalse(HotspotDbWrapper.isHotspotDBEmpty());

        // The coordinates are passed as strings, the site types are separated by spaces, and 1.0
        // is the radius.
        List<HotspotRecord> nearby = HotspotDbWrapper.getNearbyLocationsFromDB("41.8781", "-87.6298", "HOTEL AIRPORT",
                null, 1.0);
        assertFalse(nearby.isEmpty());
        for (HotspotRecord hotspot : nearby) {
            assertTrue(hotspot.getmSiteType().equals("HOTEL") || hotspot.getmSiteType().equals("AIRPORT"));
            // The bound is the 1.0 radius converted at 1.6093 kilometres per mile, about 0.621, so
            // distances come back in miles for a radius given in kilometres.
            assertTrue(hotspot.getmDistance() <= 1.0 / 1.6093);
            assertEquals("Chicago", hotspot.getmCity());
        }

        // try-with-resources closes each cursor even when an assertion fails.
        try (Cursor byCity = HotspotDbWrapper.queryHotspotsByCityFromDB("Chicago, IL, United States", "HOTEL", "Hotel 1")) {
            assertTrue(byCity.getCount() > 0);
            while (byCity.moveToNext()) {
                assertEquals("HOTEL", byCity.getString(byCity.getColumnIndex("SiteType")));
            }
        }
        // A lower-case name must still find a row whose State is NY.
        try (Cursor cities = HotspotDbWrapper.queryOfflineCityFromDB("new york")) {
            assertTrue(cities.moveToFirst());
            assertEquals("NY", cities.getString(cities.getColumnIndex("State")));
        }
    }

    @Test
    public void anOpenCursorStaysReadableAfterAnotherQueryUntilTheFileGoes() throws Exception {
        HotspotTestSupport.installOfflineDatabase(app);
        try (Cursor byCity = HotspotDbWrapper.queryHotspotsByCityFromDB("Chicago, IL, United States", "HOTEL", "Hotel 1")) {
            // Another query, opened and closed while byCity is still open, must not invalidate
            // byCity.
            HotspotDbWrapper.queryOfflineCityFromDB("new york").close();
            assertTrue(byCity.moveToFirst());
            assertEquals("Chicago", byCity.getString(byCity.getColumnIndex("City")));
        }
        // The delete must succeed, which places the file at databases/hotspots.db under the app
        // data directory; after that the query returns null instead of a cursor.
        assertTrue(new File(app.getApplicationInfo().dataDir, "databases/hotspots.db").delete());
        assertNull(HotspotDbWrapper.queryOfflineCityFromDB("new york"));
    }
}
