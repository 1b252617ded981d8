/*
 * Starts GC authentication by pruning the WebKit cookie store to the login URL's cookie, then
 * running the base entry logic. Incoming GIS messages are checked for type 120 with response 201.
 * For that case, the state waits the message's delay, records the message and its redirection URL
 * as accumulator leaves, and posts a GCCaptchaLaunchEvt. Every other message goes to the base
 * handler. Entry needs a LoginPayload, because the cookie setup casts the payload to that type.
 */
package za.velretro.com.auth.gc.state;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import za.velretro.com.Util.App;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.accumulator.LeafAccumulator;
import za.velretro.com.auth.gc.events.GCCaptchaLaunchEvt;
import za.velretro.com.auth.gis.message.GisMessage;
import za.velretro.com.auth.gis.payload.LoginPayload;
import za.velretro.com.auth.gis.state.AuthenticateState;
import za.velretro.com.statemachine.StateMachine;

public final class GCAuthenticateState extends AuthenticateState {

	public GCAuthenticateState(StateMachine inSM) {
		super("GCAuthenticateState", inSM);
	}
	
	
	@Override
	public final void onEnter() {
		// Cookie setup runs before the base entry logic, so the store is already pruned when the
		// base code begins.
		this.setupCookie();
		
		super.onEnter();
	}
	
	@Override
	public final void processGISInfo(GisMessage inInfo) {
		AppLogger.logDiagInfoEx(logTag, "processGISInfo started with GIS Message: " + inInfo.toString());
		
		int messageType = inInfo.getMessageType();
		int responseCode = inInfo.getResponseCode();
		
		switch ( messageType ) {

			case 120:
				if (responseCode == 201) {
					//Captcha needed. Launch captcha view activity
					try {			
						// The delay is in seconds, so a delay of 3 blocks this thread for 3000 ms.
						// If the sleep is interrupted, this is only logged and the launch still
						// goes ahead.
						Thread.sleep(inInfo.getDelay() * 1000);
					}
					catch (InterruptedException e) {
						AppLogger.error(logTag, "processGISInfo, Sleep Interrupted");
					}
					
					this.addLeafAccumulator(new LeafAccumulator("GISMessage", inInfo.toString()));
					this.addLeafAccumulator(new LeafAccumulator("CaptchaURL", inInfo.getRedirectionURL()));
					
					GCCaptchaLaunchEvt evt = new GCCaptchaLaunchEvt(inInfo);
					// The event carries this state's accumulator, so the two leaves just added
					// travel with it.
					evt.setAccumulator(accumulator);
					super.postEvent(evt);
				} else {
					super.processGISInfo(inInfo);
				}
				break;

				
			default:
				super.processGISInfo(inInfo);
		}
				
	}
	
	
	protected final void setupCookie() {
		// A payload that is not a LoginPayload throws ClassCastException here, and a null payload
		// throws NullPointerException on the call.
		final String cookieURL = ((LoginPayload)getPayload()).getLoginURL();
		
		//sync db
		CookieSyncManager syncManager = CookieSyncManager.createInstance(App.getContext());
		syncManager.sync();
		
		//poke cookies into WebKit engine
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// All cookies are cleared, then the login URL's cookie, read before the clearing, is
		// written back.
		String loginCookie = cookieManager.getCookie(cookieURL);
		cookieManager.removeAllCookie();
		
		// If no cookie existed for the login URL, the store is left empty after the clear.
		if (loginCookie != null) {
			cookieManager.setCookie(cookieURL, loginCookie);
		}
	}
}
