/*
 * Base for states that poll a captcha URL. On entry it zeroes its counters, takes the URL from a
 * PollPayload and issues a request; CaptchaPollCallback passes the reply to the subclass's
 * processHttpResponse. Subclasses can call continuePolling again for follow-up URLs, and each
 * request issued raises captchaPollCount. Failures become CaptchaFailureEvt events carrying the
 * accumulated diagnostics.
 */
package za.velretro.com.auth.gis.state;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.StringUtils;
import za.velretro.com.Util.StoragePaths;
import za.velretro.com.accumulator.LeafAccumulator;
import za.velretro.com.auth.gis.events.CaptchaFailureEvt;
import za.velretro.com.auth.gis.payload.PollPayload;
import za.velretro.com.q.http.ApacheRequestFactory;
import za.velretro.com.q.http.HttpResponse;
import za.velretro.com.statemachine.StateMachine;

public abstract class CaptchaPollingState extends AuthBaseState {

	/**
	 * Number of poll requests issued since entry or since the last resetCaptchaTimeOut.
	 */
	protected int captchaPollCount;

	/**
	 * Logged with each poll; within this class it is set only by onEnter, which zeroes it.
	 */
	protected int redirectCount = 0;

	public CaptchaPollingState(final String name, final StateMachine machine) {
		super(name, machine);
	}

	protected abstract void processHttpResponse(final HttpResponse response);

	public void continuePolling(String pollingUrl) {
		// A null or empty URL fails with 17303 and does not raise the poll count.
		if (StringUtils.isNullOrEmpty(pollingUrl)) {
			AppLogger.logDiagInfoEx(logTag, "Error!!! No captcha polling url");
			notifyCaptchaFailure(17303);
			return;
		}

		AppLogger.logDiagInfoEx(logTag, "Captcha polling url: ", pollingUrl);
		super.addLeafAccumulator(new LeafAccumulator("GISRedirectCount", String.valueOf(redirectCount)));
		super.addLeafAccumulator(new LeafAccumulator("CapthcaPollURL", pollingUrl));

		new ApacheRequestFactory().getApacheInstance(StoragePaths.appTag).sendHttpRequest(pollingUrl, 0, null, new CaptchaPollCallback(this, pollingUrl));

		// Counted once the request is issued, before its reply arrives, so the first poll after
		// entry logs PollCount=1.
		captchaPollCount++;
		AppLogger.i(logTag, String.format("Captcha polling URL=%s PollCount=%d", pollingUrl, captchaPollCount));
	}

	public final int getCaptchaPollCount() {
		return captchaPollCount;
	}

	/**
	 * Records the cause with status "0" and posts CaptchaFailureEvt with the accumulator;
	 * CaptchaPollCallback calls this directly.
	 */
	public void notifyCaptchaFailure(int cause) {
		addAuthenticationResult(cause, "0");
		CaptchaFailureEvt evt = new CaptchaFailureEvt(cause);
		evt.setAccumulator(accumulator);
		super.postEvent(evt);
	}

	/**
	 * Counters are zeroed before the first poll so nothing carries over from an earlier entry. A
	 * payload that is not a PollPayload makes the cast throw, and a null payload fails in
	 * startPolling with 17001.
	 */
	@Override
	public void onEnter() {
		super.onEnter();

		captchaPollCount = 0;
		redirectCount = 0;
		PollPayload pl = (PollPayload) super.getPayload();
		startPolling(pl);
	}

	/**
	 * Zeroes only the poll count; redirectCount is left unchanged.
	 */
	public void resetCaptchaTimeOut() {
		this.captchaPollCount = 0;
	}

	public void startPolling(final PollPayload pollData) {
		if (pollData == null) {
			AppLogger.e(logTag, "Failure, null information during captcha polling.");
			notifyCaptchaFailure(17001);
		} else {
			continuePolling(pollData.getPollURL());
		}
	}
}
