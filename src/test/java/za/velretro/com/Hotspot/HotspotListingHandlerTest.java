/*
 * Drives HotspotListingHandler against the stub server that HotspotTestSupport.start() launches.
 * Each test builds a handler on a fresh activity and calls search(). It then pumps the main looper
 * until the recording Handler has seen a message or an error dialog is showing. Results are read
 * back through getHotspotList(). The messages list, shared with the recorder, holds each posted
 * message's what in arrival order.
 */
package za.velretro.com.Hotspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import za.velretro.com.R;

/** Job 1: online nearby search against the hotspot-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HotspotListingHandlerTest {
    private Activity activity;
    /**
     * The recorder appends each message.what here on the main looper, and tests compare entries
     * with HotspotEvent ordinals, so an empty list means the handler posted nothing.
     */
    private final List<Integer> messages = new ArrayList<Integer>();
    private final Handler handler = HotspotTestSupport.recorder(messages);

    @Before
    public void setUp() throws Exception {
        // start() runs before the activity is built because it resets static state, starts the
        // server and waits for the bundled profile's activation.
        HotspotTestSupport.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void searchListsTheSelectedSiteTypesNearThePointNearestFirst() throws Exception {
        // LinkedHashMap keeps insertion order; only HOTEL is mapped to true, and every result
        // below must be a HOTEL.
        Map<String, Boolean> siteTypes = new LinkedHashMap<String, Boolean>();
        siteTypes.put("HOTEL", true);
        siteTypes.put("RESTAURANT", false);
        HotspotListingHandler search = new HotspotListingHandler(activity, handler, "41.8781", "-87.6298", 2f, 5, null,
                siteTypes, null);
        search.search();
        // search() works in the background and posts back to the main looper, so waitFor idles the
        // looper until the first message arrives.
        HotspotTestSupport.waitFor(() -> !messages.isEmpty());

        assertEquals(HotspotEvent.HOTSPOT_RESULT.ordinal(), (int) messages.get(0));
        // The server's five nearest hotels but the one whose SSID the profile's directory does not name.
        List<HotspotRecord> hotspots = search.getHotspotList();
        assertEquals(4, hotspots.size());
        // Starting at 0 and keeping the previous distance checks an ascending order. For example,
        // 0.3, 0.7, 0.7 passes, while 0.7 then 0.3 fails. Each distance must also be at most 2.0,
        // the same bound as the 2f constructor argument.
        double last = 0;
        for (HotspotRecord hotspot : hotspots) {
            assertTrue(hotspot.getmSsid().equals("Velretro Hotspot") || hotspot.getmSsid().equals("Velretro Secure"));
            assertEquals("HOTEL", hotspot.getmSiteType());
            assertEquals("Chicago", hotspot.getmCity());
            assertTrue(hotspot.getmDistance() >= last && hotspot.getmDistance() <= 2.0);
            last = hotspot.getmDistance();
        }
        // A dialog is expected to have been created during the search and to be closed once the
        // result is posted.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aKeywordWithParenthesesFindsTheSitesItNames() throws Exception {
        // No site-type map is given, and the keyword contains parentheses; every result must still
        // be a HOTEL.
        HotspotListingHandler search = new HotspotListingHandler(activity, handler, "41.8781", "-87.6298", 2f, 5, null,
                null, "Chicago (Hotel)");
        search.search();
        HotspotTestSupport.waitFor(() -> !messages.isEmpty());

        assertFalse(search.getHotspotList().isEmpty());
        for (HotspotRecord hotspot : search.getHotspotList()) {
            assertEquals("HOTEL", hotspot.getmSiteType());
        }
    }

    @Test
    public void aRefusedRequestShowsTheErrorDialog() throws Exception {
        // Non-numeric coordinates make the request fail; this test uses the shorter constructor.
        HotspotListingHandler search = new HotspotListingHandler(activity, handler, "north", "west", 1f, 5, null);
        // The handler is told its activity is resumed before searching; the test then expects an
        // error dialog rather than a message.
        search.activityResumed();
        search.search();
        // Either error text is accepted, since the failure may surface as a network error or as a
        // server error.
        HotspotTestSupport.waitFor(() -> isShowing(R.string.network_error_message) || isShowing(R.string.internal_server_error));

        // A failed search posts no message to the handler.
        assertTrue(messages.isEmpty());
    }

    /**
     * True only when the latest alert dialog exists, is showing, and its message equals the given
     * string resource.
     */
    private boolean isShowing(int message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing()
                && activity.getString(message).equals(String.valueOf(shadowOf(dialog).getMessage()));
    }
}
