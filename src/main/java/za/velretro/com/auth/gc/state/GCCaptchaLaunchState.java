/*
 * Bridges captcha launch to captcha polling. After the base entry logic, the state takes the GIS
 * message from its GisInfoPayload and posts a GCCaptchaPollEvt built from that message. The
 * state's accumulator is passed along with the event.
 */
package za.velretro.com.auth.gc.state;

import za.velretro.com.auth.gc.events.GCCaptchaPollEvt;
import za.velretro.com.auth.gc.payload.GisInfoPayload;
import za.velretro.com.auth.gis.message.GisMessage;
import za.velretro.com.auth.gis.state.NamedState;
import za.velretro.com.statemachine.StateMachine;

public final class GCCaptchaLaunchState extends NamedState {
	
	public GCCaptchaLaunchState(StateMachine inSM) {
		super("GCCaptchaLaunchState", inSM);
		
	}
	
	@Override
	public final void onEnter() {
		super.onEnter();
		
		this.initiateCaptchaPolling();
		
	}
	
	
	protected final void initiateCaptchaPolling() {
		//retrieve poll url and launch the polling state
		GisInfoPayload payload = (GisInfoPayload)getPayload();
		// The payload must be a GisInfoPayload, the type GCCaptchaLaunchEvt attaches. Any other
		// type fails the cast.
		GisMessage gisInfo = payload.getGisInfo();
		
		GCCaptchaPollEvt evt = new GCCaptchaPollEvt(gisInfo);
		evt.setAccumulator(accumulator);
		super.postEvent(evt);

	}
	
}
