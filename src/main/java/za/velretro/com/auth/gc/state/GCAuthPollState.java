package za.velretro.com.auth.gc.state;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.auth.gc.payload.AuthPollPayload;
import za.velretro.com.auth.gis.CaptchaState;
import za.velretro.com.auth.gis.events.CloseCaptchaEvent;
import za.velretro.com.auth.gis.state.AuthenticateState;
import za.velretro.com.statemachine.StateMachine;

public final class GCAuthPollState extends AuthenticateState {
	public GCAuthPollState(StateMachine inSM) {
		super("GCAuthPollState", inSM);
	}

	
	@Override
	public final void onEnter() {
		// Reset runs before polling so each entry begins with fresh polling state.
		super.reset();
		
		startPolling();
	}
	
	
	protected final void startPolling() {
		polling = true;
		//get poll URL from payload and begin poll
		AuthPollPayload payload = (AuthPollPayload)getPayload();
		// With no payload there is no URL to poll, so the failure is reported at once.
		if (payload == null) {
			AppLogger.error(logTag, "Failure, null payload during authentication polling.");
			this.notifyAuthFailure(17001);
		}
		else {
			pollURL = payload.getPollURL();
			super.continuePolling(pollURL);
		}
		
	}
	
	@Override
	public final void onTimeout() {
		// The base reports the timeout (17102) through this class's notifyAuthFailure.
		super.onTimeout();
	}
	
	@Override
	public final void notifyAuthFailure(int inErrorCode) {
		
		// need to tell the captcha UI to close
		super.postEvent(new CloseCaptchaEvent(CaptchaState.CloseCaptchaLoginFail));		
		
		// send up error message
		super.notifyAuthFailure(inErrorCode);
		
	}

}
