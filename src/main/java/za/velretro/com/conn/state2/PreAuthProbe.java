/*
 * Runs a pre-authentication probe for a network on its own thread and lets another thread wait for
 * the outcome. initiateProbe creates a one-shot latch and starts a PreAuthProbeTask. The task
 * stores a ProbeRequest in probeResult and either counts the latch down at once or hands this
 * object to PreAuthProcessor as the callback, in which case onFinish attaches the HTTP response
 * and counts down. getPreAuthProbeResult blocks on the latch for up to the given time and returns
 * probeResult.
 */
package za.velretro.com.conn.state2;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.SafeThread;
import za.velretro.com.conn.state.ProbeRequest;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.preauth.PreAuthCallback;
import za.velretro.com.preauth.PreAuthProcessor;
import za.velretro.com.q.http.HttpResponse;

final class PreAuthProbe 
implements PreAuthCallback 
{
	final AmIOnState	amIOnManager;
	/**
	 * Created in initiateProbe, so that method must run before getPreAuthProbeResult or
	 * signalProbeDone.
	 */
	CountDownLatch		probeDoneLatch;
	ProbeRequest		probeResult;

	PreAuthProcessor			preAuthManager;

    public PreAuthProbe(AmIOnState manager)
    {
        super();

        this.amIOnManager = manager;
        this.probeResult = null;
        this.preAuthManager = PreAuthProcessor.getInstance();
    }

    @Override
    public final void onFinish(HttpResponse probeStatus) 
    {
        // The task sets probeResult before pre-auth processing starts, so it is non-null here.
        this.probeResult.setHttpResponse(probeStatus);
        AppLogger.info(this.amIOnManager.logTag, "PreAuth probe is completed, Probe result set.");
        this.signalProbeDone();
    }

	final void signalProbeDone()
	{
		AppLogger.debug(this.amIOnManager.logTag, "Setting ProbeDone Signal");
		this.probeDoneLatch.countDown();
	}

	public final ProbeRequest getPreAuthProbeResult(long timeout)
	{
		AppLogger.info(this.amIOnManager.logTag, "get PreAuthProbeResult with a max timeout=", timeout, " MilliSeconds");

		try
		{
			AppLogger.debug(this.amIOnManager.logTag, "Waiting for Probe Result...");
			// The boolean result of await is ignored: after a timeout the method returns whatever
			// probeResult holds at that moment, which may still be null or lack a response.
			this.probeDoneLatch.await(timeout, TimeUnit.MILLISECONDS);
			AppLogger.debug(this.amIOnManager.logTag, "Waiting for Probe Result Done");
		}
		catch(InterruptedException intExp)
		{
			AppLogger.error(this.amIOnManager.logTag, intExp);
		}
		catch(Exception exp)
		{
			AppLogger.error(this.amIOnManager.logTag, exp);
		}
		return this.probeResult;
	}

    public final void initiateProbe(WiFiNetwork network)
    {
        AppLogger.info(this.amIOnManager.logTag, "Start initiateProbe Thread for network=", network.ssid);
        // A fresh latch per probe, made before its thread starts, so a waiter that comes first
        // neither meets a null latch nor is released by an earlier probe's count.
        this.probeDoneLatch = new CountDownLatch(1);
        SafeThread probeThread = new SafeThread(new PreAuthProbeTask(this, network),
                "initiateProbeThread");
        probeThread.start();
    }
}
