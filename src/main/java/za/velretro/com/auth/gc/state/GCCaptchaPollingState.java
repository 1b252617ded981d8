/*
 * Polls for the captcha result until it succeeds, fails or hits a limit. Each HTTP reply is parsed
 * for captcha data. Without that data, the state follows a redirect URL, up to six times. With it,
 * type 140 response codes are classified, any requested delay is honoured, and a new results URL
 * is picked up. The state then either posts GCCaptchaSuccessEvt with the current poll URL or polls
 * again. A base poll count caps the loop at 60, checked both before each poll and on each reply.
 * The pollURL and retryCount fields carry state between replies.
 */
package za.velretro.com.auth.gc.state;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.StringUtils;
import za.velretro.com.accumulator.LeafAccumulator;
import za.velretro.com.auth.gc.events.GCCaptchaSuccessEvt;
import za.velretro.com.auth.gis.message.CaptchaMessage;
import za.velretro.com.auth.gis.message.GisParser;
import za.velretro.com.auth.gis.state.CaptchaPollingState;
import za.velretro.com.q.http.HttpResponse;
import za.velretro.com.statemachine.StateMachine;

public final class GCCaptchaPollingState extends CaptchaPollingState {
	/**
	 * Counts retry-code replies since entry. More than 15 ends polling with failure 20003.
	 */
	protected int retryCount;
	/**
	 * The next URL to poll. It is set by continuePolling, by followed redirects and by results
	 * URLs in replies, and it is handed to the success event.
	 */
	protected String pollURL;
	/**
	 * Being final with constant initializers, this field and retryCode can serve as case labels
	 * below.
	 */
	protected final int successCode = 50;
	protected final int retryCode = 100;
	
	public GCCaptchaPollingState(StateMachine inSM) {
		super("GCCaptchaPollingState", inSM);
	}
	
	@Override
	public final void onEnter() {
		super.onEnter();
		// Reset after the base entry logic, so each visit to this state starts retries at zero.
		retryCount = 0;
	}
	
	@Override
	public final void continuePolling(String inURL) {
		// The URL polled now is the one to poll again when a reply names no new results URL.
		pollURL = inURL;
		// Once the base count reaches 60, the state fails with 20002 instead of sending another
		// poll.
		if (super.getCaptchaPollCount() >= 60){
			AppLogger.logDiagInfoEx(logTag, "Captcha timed-out");
			this.notifyCaptchaFailure(20002);
		}
		else {
			super.continuePolling(inURL);
		}
	}
	
	
	@Override
	protected final void processHttpResponse(HttpResponse inResponse) {
		
		// The same limit is checked on each reply, so a reply arriving at 60 is not parsed.
		if (captchaPollCount >= 60) {
			AppLogger.logDiagInfoEx(logTag, "captcha poll timeout");
			
			super.notifyCaptchaFailure(20002);
		}
		else {
			
			String s = inResponse.getResponseBody();
			
			AppLogger.logDiagInfo(logTag, "AP/Gateway response: ", s, "\n");
			
			GisParser parser = new GisParser(logTag);
			CaptchaMessage gcInfo = parser.getGCInfo(s);
			
			// A null result means the body held no captcha tags.
			if (gcInfo == null) {
				// are there any metarefresh or redirect URL received?
				redirectCount++;
				// The counter rises before the check, so counting from zero, the first six
				// tag-less replies follow a redirect and the seventh fails with 17502.
				if (redirectCount > 6) {
					AppLogger.logDiagInfo(logTag, "GIS failure, redirect count exceeded while polling for Captcha result!!!");
					this.notifyCaptchaFailure(17502);
				}
				else {
					AppLogger.info(logTag,"GIS/Captcha lookup tags not found, looking for redirect URL");
					String url = parser.getRedirectURL(inResponse);
					
					// With neither captcha tags nor a redirect URL, polling ends with 14402.
					if (StringUtils.isNullOrEmpty(url)) {
						// no GIS data and no metarefresh
						AppLogger.logDiagInfoEx(logTag, "Protocol error, no redirect or metarefresh URL found");
						
						this.notifyCaptchaFailure(14402);
					}
					else {
						this.pollURL = url;
						// Going through this class's continuePolling keeps the 60-poll limit in
						// force for redirected polls.
						this.continuePolling(pollURL);
					}
				}
			}
			else {
				processGCInfo(gcInfo);
			}

		}
		
		
	}
	
	// handles result specific to GC messaging
	protected final void processGCInfo(CaptchaMessage inInfo) {

		AppLogger.info(logTag,inInfo.toString());
		super.addLeafAccumulator(new LeafAccumulator("GISMessage", inInfo.toString()));

		boolean isCaptchaSuccess = false;
		
		int messageType = inInfo.getCaptchaMessageType();
		int responseCode = inInfo.getCaptchaResponseCode();
		
		// Only type 140 is classified. Other types are logged and fall through to the delay and
		// the next poll.
		switch(messageType) {

		case 140:
			
			switch (responseCode) {
			// Unlisted codes under type 140 are logged and treated as not yet successful, so
			// polling continues.
			default:
				AppLogger.info(logTag,String.format("captcha polling: got responseCode=%d", responseCode));
				break;
				
			case successCode: {
				AppLogger.logDiagInfoEx(logTag, "Captcha validation successful, will proceed with authentication polling.");
				isCaptchaSuccess = true;
				break;
			}
		
			case retryCode: {
				retryCount++;
				AppLogger.logDiagInfoEx(logTag, "Captcha Failed. Retry Count = " + retryCount);
				
				// The count rises before the check, so the sixteenth retry reply fails with 20003
				// while the first fifteen keep polling.
				if (retryCount > 15){
					AppLogger.logDiagInfoEx(logTag, "Max number of captcha attempts exceeded");
					super.notifyCaptchaFailure(20003);
					return;
				}
				break;
			}
			// Codes 255 and 102 end polling at once through return, skipping the delay and any
			// further poll.
			case 255: {
				AppLogger.error(logTag, String.format("Capthca failed with response code: %d", responseCode));
				
				super.notifyCaptchaFailure(17255);
				return;
			}
			case 102:
			{
				AppLogger.error(logTag, String.format("Capthca failed with response code: %d", responseCode));
				
				super.notifyCaptchaFailure(17102);
				return;
			}
			
			}
			
			// Leaves the outer switch after the inner one completes.
			break;
		default:
			AppLogger.info(logTag,String.format("captcha polling: got messageType=%d responseCode=%d", messageType, responseCode));
		}
			
		// check for delay
		int delay = inInfo.getDelay();		
		// The delay is in seconds, for example 2 gives 2000 ms, and it applies before either the
		// success event or the next poll.
		if ((delay > 0)) {
			// device asked us to delay next message
			try
			{			
				Thread.sleep(delay * 1000);
			}
			catch (InterruptedException e)
			{
				AppLogger.logDiagInfoEx(logTag, "captcha polling sleep (delay) interrupted");
			}
		}
		
		// Only a non-null results URL replaces pollURL. Otherwise the previous URL is polled
		// again.
		if (inInfo.getLoginResultsURL() != null) {
			//pickup new poll URL
			this.pollURL = inInfo.getLoginResultsURL();
		}
		
		//proceed according to validation result
		
		if (isCaptchaSuccess) {
			//captcha validation succeeded; launch authentication flow
			GCCaptchaSuccessEvt evt = new GCCaptchaSuccessEvt(pollURL);
			// The success event carries pollURL, which may have just been replaced by the reply's
			// results URL.
			evt.setAccumulator(accumulator);
			super.postEvent(evt);
		}
		else {
			//no captcha success yet; keep polling for result
			this.continuePolling(pollURL);
		}
		
	}
	
	@Override
	public final void onTimeout() {
		// The base timeout handling runs first, and then failure 20004 is reported.
		super.onTimeout();
		
		AppLogger.info(logTag, "Captcha timeout");
		this.notifyCaptchaFailure(20004);
	}

}
