package za.velretro.com.auth.gis;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.auth.gc.events.GCCaptchaLaunchEvt;
import za.velretro.com.auth.gc.events.GCCaptchaPollEvt;
import za.velretro.com.auth.gc.events.GCCaptchaSuccessEvt;
import za.velretro.com.auth.gc.state.GCAuthPollState;
import za.velretro.com.auth.gc.state.GCAuthenticateState;
import za.velretro.com.auth.gc.state.GCCaptchaLaunchState;
import za.velretro.com.auth.gc.state.GCCaptchaPollingState;
import za.velretro.com.auth.gc.state.GCLookupState;
import za.velretro.com.auth.gis.events.AuthFailureEvt;
import za.velretro.com.auth.gis.events.AuthSuccessEvt;
import za.velretro.com.auth.gis.events.AuthenticateEvt;
import za.velretro.com.auth.gis.events.CaptchaFailureEvt;
import za.velretro.com.auth.gis.events.CloseCaptchaEvent;
import za.velretro.com.auth.gis.events.ExitEvt;
import za.velretro.com.auth.gis.events.LogoffDoneEvt;
import za.velretro.com.auth.gis.events.LogoffEvt;
import za.velretro.com.auth.gis.events.LookupEvt;
import za.velretro.com.auth.gis.events.LookupFailedEvt;
import za.velretro.com.auth.gis.state.CaptchaDoneState;
import za.velretro.com.statemachine.StateMachineEvent;

/**
 * Authenticator for GC.
 */
public final class GCAuthenticator extends GisAuthenticator implements CaptchaTimeoutResettable
{

	/**
	 * GC adds a post-captcha auth poll state between captcha success and logged in.
	 */
	protected GCCaptchaLaunchState launchState;
	protected GCCaptchaPollingState pollState;
	protected CaptchaDoneState validationState;
	protected GCAuthPollState successState;

	/**
	 * Create the GCAuthenticator.
	 */
	public GCAuthenticator()
	{
		super("GCAuthenticator", "OM.GCAuthenticator");
	}

	@Override
	protected final void createStates()
	{
		super.createStates();
		lookupState = new GCLookupState(this);
		authenticatingState = new GCAuthenticateState(this);
		launchState = new GCCaptchaLaunchState(this);
		pollState = new GCCaptchaPollingState(this);
		validationState = new CaptchaDoneState(this);
		successState = new GCAuthPollState(this);
	}

	@Override
	protected final void initializeTransitionTable()
	{
		// Does not call super: the table is rebuilt so authenticating leads to captcha launch
		// instead of straight to success or failure.
		addTransition(LookupEvt.class, initialState, lookupState);
		addTransition(LookupFailedEvt.class, lookupState, initialState);
		addTransition(AuthenticateEvt.class, lookupState, authenticatingState);
		// Lookup can still succeed directly, skipping authentication and captcha.
		addTransition(AuthSuccessEvt.class, lookupState, loggedInState);

		addTransition(GCCaptchaLaunchEvt.class, authenticatingState, launchState);
		addTransition(GCCaptchaPollEvt.class, launchState, pollState);
		addTransition(CaptchaFailureEvt.class, pollState, initialState);
		// Unlike CG, captcha success moves to successState, which waits for the final auth result.
		addTransition(GCCaptchaSuccessEvt.class, pollState, successState);
		// A gateway that answers the credentials without a captcha ends the login from
		// authenticatingState, as in the base table.
		addTransition(AuthSuccessEvt.class, authenticatingState, loggedInState);
		addTransition(AuthFailureEvt.class, authenticatingState, initialState);
		addTransition(AuthSuccessEvt.class, successState, loggedInState);
		addTransition(AuthFailureEvt.class, successState, initialState);

		addTransition(LogoffEvt.class, loggedInState, logoffState);
		addTransition(LogoffDoneEvt.class, logoffState, initialState);
		addTransition(ExitEvt.class, exitState, finalState);
		// Only this class allows auth failure from exitState back to idle.
		addTransition(AuthFailureEvt.class, exitState, initialState);
		addTransition(LogoffEvt.class, exitState, logoffState);

		// authenticatingState and successState get the base timeout of 40; polling gets 300.
		setStateTimeout(authenticatingState, 40);
		setStateTimeout(successState, 40);
		setStateTimeout(pollState, 300);
	}

	/**
	 * Handle a captcha failure event.
	 *
	 * @param evt The CaptchaFailureEvt.
	 * @return true if the event is handled, false otherwise.
	 */
	protected final boolean onCaptchaFailure(CaptchaFailureEvt evt)
	{
		// Only 20002 maps to Timeout; GC has no GatewayReject mapping.
		CaptchaState reason = CaptchaState.CloseCaptcha;
		if (evt.getErrorCode() == 20002)
		{
			reason = CaptchaState.Timeout;
		}

		// Captcha state first, then the raw error code, the same order as CG.
		notifyConnectionManager(new CaptchaNotification(reason));
		notifyConnectionManager(new GisAuthNotification(evt.getErrorCode()));
		return true;
	}

	/**
	 * Handle a captcha launch event.
	 *
	 * @param evt The GCCaptchaLaunchEvt.
	 * @return true if the event is handled, false otherwise.
	 */
	protected final boolean onCaptchaLaunch(GCCaptchaLaunchEvt evt)
	{
		AppLogger.logDiagInfoEx("OM.GCAuthenticator", String.format("Captcha landing page: %s", evt.getCaptchaURL()));

		CaptchaNotification n = new CaptchaNotification(CaptchaState.DisplayCaptcha);
		n.setCaptchaUrl(evt.getCaptchaURL());
		notifyConnectionManager(n);

		return true;
	}

	/**
	 * Handle a captcha poll event.
	 *
	 * @param evt The GCCaptchaPollEvt.
	 * @return true if the event is handled, false otherwise.
	 */
	protected final boolean onCaptchaPoll(GCCaptchaPollEvt evt)
	{
		AppLogger.logDiagInfoEx("OM.GCAuthenticator", "Starting Captcha poll");
		return true;
	}

	/**
	 * Handle a captcha success event.
	 *
	 * @param evt The GCCaptchaSuccessEvt.
	 * @return true if the event is handled, false otherwise.
	 */
	protected final boolean onCaptchaSuccess(GCCaptchaSuccessEvt evt)
	{
		// Captcha page validation successful
		AppLogger.logDiagInfoEx("OM.GCAuthenticator", "Captcha page validation success");
		notifyConnectionManager(new CaptchaNotification(CaptchaState.CaptchaSuccess));
		return true;
	}

	/**
	 * Handle close captcha event
	 *
	 * @param event The CloseCaptchaEvent.
	 * @return true if the event is handled, false otherwise
	 */
	protected final boolean onCloseCaptchaEvent(CloseCaptchaEvent event)
	{
		// Passes the event's own state through, so the UI sees whichever CaptchaState the sender
		// chose.
		notifyConnectionManager(new CaptchaNotification(event.getCaptchaState()));
		return true;
	}

	/**
	 * Checked before the base handler, so these captcha events are never passed up.
	 */
	@Override
	protected final boolean onEvent(StateMachineEvent evt)
	{
		final Class<? extends StateMachineEvent> eventClass = evt.getClass();

		if (eventClass.equals(GCCaptchaLaunchEvt.class))
		{
			return onCaptchaLaunch((GCCaptchaLaunchEvt) evt);
		}
		else if (eventClass.equals(GCCaptchaPollEvt.class))
		{
			return onCaptchaPoll((GCCaptchaPollEvt) evt);
		}
		else if (eventClass.equals(GCCaptchaSuccessEvt.class))
		{
			return onCaptchaSuccess((GCCaptchaSuccessEvt) evt);
		}
		else if (eventClass.equals(CaptchaFailureEvt.class))
		{
			return onCaptchaFailure((CaptchaFailureEvt) evt);
		}
		else if (eventClass.equals(CloseCaptchaEvent.class))
		{
			return onCloseCaptchaEvent((CloseCaptchaEvent) evt);
		}

		// Anything not captcha related goes to the base dispatcher, which returns false for
		// unknown events.
		return super.onEvent(evt);
	}

	/**
	 * Reset the captcha timeout.
	 */
	@Override
	public final void resetCaptchaTimeOut()
	{
		// Same lock as CG: the authenticator instance itself.
		synchronized (this)
		{
			pollState.resetCaptchaTimeOut();
			AppLogger.i("OM.GCAuthenticator", "GC captcha poll timeout reset");
		}
	}
}
