package za.velretro.com.networkassess;

import static org.junit.Assert.assertEquals;

import com.cytaren.networkassess.NetworkAssessParams;
import com.cytaren.networkassess.NetworkAssessResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import za.velretro.com.R;
import za.velretro.com.Util.ZipUtil;
import za.velretro.com.config.ConfigManager;
import za.velretro.com.config.ConfigOrigin;
import za.velretro.com.config.ProfileScope;

/**
 * Network assessment with the bundled profile's NetworkAssessConfig.XML loaded into the native
 * assessor (the stand-in library of stubs/native), as a
 * later launch does.
 * Needs NetworkAssessConfig.XML in the bundled config: whitelist yes 40 / no 0, blacklist yes -100,
 * history positive 30 / negative -30 / none 0, location yes 20 / no -10; levels 0..49 = 2,
 * 50..200 = 5, -200..-1 = 1.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkAssessHelperTest {

    @Test
    public void confidenceFollowsTheLoadedConfig() {
        ConfigManager config = ConfigManager.getInstance(RuntimeEnvironment.getApplication());
        ZipUtil.extractZipResource(R.raw.omclientconfig,
                config.makeConfigPath(ProfileScope.Bundle, ConfigOrigin.OmClientConfig, "omclientconfig"));
        config.loadConfig();
        NetworkAssessHelper helper = NetworkAssessHelper.getInstance();
        assertEquals(1, helper.setConfig());

        NetworkAssessParams params = new NetworkAssessParams();
        params.networkName = "Cafe";
        params.whiteList = 1;
        params.geocodeInfo = 1;
        params.clientHistory.getHistoryList().add(
                new NetworkAssessParams.ClientHistory.ConnectionHistory("2026-12-12 10:00:00", 1, 17050, 0));
        params.clientHistory.connectionHistoryCount = 1;
        NetworkAssessResponse response = new NetworkAssessResponse();
        assertEquals(1, helper.assessNetwork(params, response));
        assertEquals(90, response.Score);
        assertEquals(5, response.confidenceLevel);

        params.blackList = 1;
        params.clientHistory.getHistoryList().set(0,
                new NetworkAssessParams.ClientHistory.ConnectionHistory("2026-12-12 10:00:00", 0, 17100, 0));
        assertEquals(1, helper.assessNetwork(params, response));
        assertEquals(1, response.confidenceLevel);
    }
}
