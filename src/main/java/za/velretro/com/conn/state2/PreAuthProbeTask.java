/*
 * Decides on the probe thread whether a network needs pre-authentication, then either starts it or
 * releases the waiter. A network needs the probe only if it requires authentication and either has
 * a pre-auth definition for its SSID or lists FHIS among its auth methods. The result is stored as
 * a ProbeRequest on the owning PreAuthProbe before anything can read it.
 */
package za.velretro.com.conn.state2;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.conn.state.ProbeRequest;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.t.model.Result;
import za.velretro.com.state.HotspotProvider;

final class PreAuthProbeTask
implements Runnable
{
    final PreAuthProbe probe;
    final WiFiNetwork    network;
    
    PreAuthProbeTask(PreAuthProbe preAuthProbe, WiFiNetwork wifiNetwork)
    {
        super();
        
        this.probe = preAuthProbe;
        this.network = wifiNetwork;
    }
    
    @Override
    public final void run()
    {
        Result          preAuthNetworkDefinition = null;
        boolean         isPreAuthConfigRqd;
        
        // Clears the pre-auth action and blacklist flag left from any earlier probe, so they
        // reflect only this run.
        this.network.setPreAuthAction(null);
        this.network.setBlackListedInPreAuth(false);
        
        if (this.network.requiresAuthentication())
        {
            preAuthNetworkDefinition = this.probe.preAuthManager.getPreAuthNetworkDefinition(this.network.ssid);
            if (preAuthNetworkDefinition != null)
            {
                AppLogger.info(this.probe.amIOnManager.logTag, "PreAuth processing is confgured for ", 
                        this.network.ssid);
                isPreAuthConfigRqd = true;
            }
            else
            {
                // without a pre-auth definition, only FHIS networks need the probe
                isPreAuthConfigRqd = this.network.getAuthRecords().isContainsAuthMethod(HotspotProvider.FHIS);
                if (isPreAuthConfigRqd)
                {
                    AppLogger.info(this.probe.amIOnManager.logTag, this.network.ssid, " requires FHIS");
                }
            }
        }
        else
        {
            isPreAuthConfigRqd = false;
        }
        
        // Stored before processing starts or the latch is released, so both onFinish and a
        // released waiter find a ProbeRequest.
        this.probe.probeResult = new ProbeRequest(isPreAuthConfigRqd);
        
        if (isPreAuthConfigRqd)
        {
            AppLogger.debug(this.probe.amIOnManager.logTag, "PreAuth probe is required, sending pre-auth probe");
            
            // When there is no definition, as on the FHIS-only path, the processor is told the
            // network is not selected.
            boolean isSelected = false;
            if (preAuthNetworkDefinition != null)
            {
                isSelected = preAuthNetworkDefinition.selected;
            }
            this.probe.preAuthManager.doPreAuthProcessing(isSelected, this.probe);
            AppLogger.info(this.probe.amIOnManager.logTag, "PreAuth probe is started for network=", 
                    this.network.ssid);
        }
        else
        {
            AppLogger.info(this.probe.amIOnManager.logTag, "PreAuth probe not required");
            // Example: an open network takes the not-required path, so the waiter is released at
            // once with ProbeRequest(false).
            this.probe.signalProbeDone();
        }
    }

}
