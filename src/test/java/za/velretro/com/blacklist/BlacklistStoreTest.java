/*
 * Parses a CMPolicy XML that holds a BlackList filter and a ManualNetworkLogin filter into the
 * blacklist helper, then queries BlacklistNetworkStore. The blacklisted entry is expected to match
 * only with its MAC. The manual-login entry has an empty mac and matches any BSSID. Each network
 * is found only by the filter that lists it.
 */
package za.velretro.com.blacklist;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import za.velretro.com.config.BlacklistNetworkStore;
import za.velretro.com.config.BlacklistParser;

/** Job 7: networks of the CMPolicy blacklist file are found blacklisted or manual-login by the store. */
@RunWith(RobolectricTestRunner.class)
public class BlacklistStoreTest {

    @Test
    public void blacklistedAndManualLoginNetworksAreFoundByMacOrWildcard() {
        Context context = RuntimeEnvironment.getApplication();
        new BlacklistParser(BlacklistNetworkHelper.getInstance(context)).readXML(new ByteArrayInputStream((
                "<CMPolicy><CannedPolicy>"
                + "<NetworkFilter Action=\"DoNotShowAsiPass\" Type=\"BlackList\"><Networks>"
                + "<Network ssid=\"Blocked\" mac=\"AA-BB-CC-00-11-22\"/></Networks></NetworkFilter>"
                + "<NetworkFilter Action=\"DoNotShowAsiPass\" Type=\"ManualNetworkLogin\"><Networks>"
                + "<Network ssid=\"Lobby\" mac=\"\"/></Networks></NetworkFilter>"
                + "</CannedPolicy></CMPolicy>").getBytes(StandardCharsets.UTF_8)));
        BlacklistNetworkStore store = BlacklistNetworkStore.getInstance(context);

        // The file writes the MAC in upper case with dashes, while the query uses lower case with
        // colons. The store is expected to match the two forms.
        assertTrue(store.isNetworkBlacklisted("Blocked", "aa:bb:cc:00:11:22"));
        // Same SSID but a different last octet gives no match, so the SSID alone does not
        // blacklist a network.
        assertFalse(store.isNetworkBlacklisted("Blocked", "aa:bb:cc:00:11:23"));
        assertFalse(store.isManualLoginNetwork("Blocked", "aa:bb:cc:00:11:22"));
        // An empty mac in the file acts as a wildcard over BSSIDs.
        assertTrue(store.isManualLoginNetwork("Lobby", "02:00:00:00:00:01"));
        assertFalse(store.isNetworkBlacklisted("Lobby", "02:00:00:00:00:01"));
    }
}
