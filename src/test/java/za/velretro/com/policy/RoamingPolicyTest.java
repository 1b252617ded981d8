package za.velretro.com.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import za.velretro.com.bus.EventCenter;
import za.velretro.com.config.ConfigManager;
import za.velretro.com.config.ConfigOrigin;
import za.velretro.com.config.ProfileScope;
import za.velretro.com.config.WifiNetworkRecord;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.events.OMPreConnectEvent;
import za.velretro.com.events.OMProceedConnectEvent;
import za.velretro.com.state.ConnectionOrigin;

/** Job 6: the partner's roaming policy marks its networks roaming, and an excluded one connects at once. */
@RunWith(RobolectricTestRunner.class)
public class RoamingPolicyTest {

    private static WiFiNetwork network(String ssid, String authMethod) {
        WiFiNetwork network = new WiFiNetwork(ssid, "02:00:00:00:02:00", "[ESS]", -50, 2412);
        WifiNetworkRecord record = new WifiNetworkRecord();
        record.setAuthMethod(authMethod);
        network.setNetworkRecord(record);
        return network;
    }

    private File policy;
    private final ArrayList<String> proceeded = new ArrayList<String>();
    private final BroadcastReceiver proceedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            OMProceedConnectEvent event = intent.getParcelableExtra(OMProceedConnectEvent.class.getName());
            proceeded.add(event.getWifiNetwork().ssid);
        }
    };

    /** The policy manager outlives the test: it goes back to no roaming policy. */
    @After
    public void dropThePolicy() {
        EventCenter.getInstance().unsubscribe(proceedReceiver);
        policy.delete();
        CMPolicyManager.getInstance().reinit();
    }

    @Test
    public void partnerNetworksAreRoamingExceptTheExcludedOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        policy = new File(ConfigManager.getInstance(context).makeConfigPath(ProfileScope.Custom,
                ConfigOrigin.PartnerConfig, "PartnerCMPolicy.xml"));
        policy.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(policy)) {
            out.write(("<CMPolicy><CannedPolicy><RoamingAlert><AuthMethod Name=\"GIS\" NotificationID=\"RoamingAlert\">"
                    + "<ExcludeNetworkList><Network ssid=\"Home\" mac=\"\"/></ExcludeNetworkList></AuthMethod>"
                    + "</RoamingAlert></CannedPolicy></CMPolicy>").getBytes(StandardCharsets.UTF_8));
        }
        CMPolicyManager manager = CMPolicyManager.getInstance();
        manager.initialize(context);
        EventCenter.getInstance().subscribe(OMProceedConnectEvent.class, proceedReceiver);

        assertTrue(manager.isRoaming(network("Cafe", "GIS-Partner")));
        assertTrue(manager.hasPreconnectPolicies(network("Cafe", "GIS-Partner")));
        assertFalse(manager.isRoaming(network("Home", "GIS-Partner")));
        assertFalse(manager.isRoaming(network("Cafe", "DS-Other")));

        EventCenter.getInstance().broadcast(new OMPreConnectEvent(network("Home", "GIS-Partner"), ConnectionOrigin.values()[0]));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Home", proceeded.get(0));
    }
}
