package za.velretro.com.auth.gis;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.auth.AuthResult;
import za.velretro.com.auth.cg.state.CGCaptchaLaunchState;
import za.velretro.com.auth.cg.state.CGCaptchaPollingState;
import za.velretro.com.auth.cg.state.CGLookupState;
import za.velretro.com.auth.cg.events.CGCaptchaLaunchEvt;
import za.velretro.com.auth.cg.events.CGCaptchaPollEvt;
import za.velretro.com.auth.gis.events.CaptchaFailureEvt;
import za.velretro.com.auth.gis.events.CaptchaSuccessEvt;
import za.velretro.com.auth.gis.state.CaptchaDoneState;
import za.velretro.com.statemachine.StateMachineEvent;

/**
 * Authenticator for CG.
 */
public final class CGAuthenticator extends GisAuthenticator implements CaptchaTimeoutResettable
{
	/**
	 * Lookup, launch and poll states are replaced or added in createStates, so every state must
	 * exist before initializeTransitionTable runs.
	 */
	protected CGCaptchaLaunchState launchedState;
	protected CGCaptchaPollingState pollState;
	protected CaptchaDoneState validationState;
	/**
	 * Counts successful captchas of the current login; each login from the connection engine resets
	 * it.
	 */
	private int redirectCount = 0;
	private final int maxRedirects = 3;

	/**
	 * Create a CGAuthenticator.
	 */
	public CGAuthenticator()
	{
		super("CGAuthenticator", "OM.CGAuthenticator");
	}

	@Override
	public void login(AuthResult authResult)
	{
		redirectCount = 0;
		super.login(authResult);
	}

	@Override
	protected final void createStates()
	{
		// The base creates the shared states first; this then replaces lookupState with the CG
		// variant before the transition table is built.
		super.createStates();
		lookupState = new CGLookupState(this);
		launchedState = new CGCaptchaLaunchState(this);
		pollState = new CGCaptchaPollingState(this);
		validationState = new CaptchaDoneState(this);
	}

	@Override
	protected final void initializeTransitionTable()
	{
		// Keeps the base transitions and adds the captcha path: lookup to launch to poll, then
		// back to idle on success or failure.
		super.initializeTransitionTable();
		addTransition(CGCaptchaLaunchEvt.class, lookupState, launchedState);
		addTransition(CGCaptchaPollEvt.class, launchedState, pollState);
		// Success also returns to idle because onCaptchaSuccess starts a fresh login from the
		// initial state.
		addTransition(CaptchaFailureEvt.class, pollState, initialState);
		addTransition(CaptchaSuccessEvt.class, pollState, initialState);
		// The poll state times out after 300, the same value GC uses for its poll state.
		setStateTimeout(pollState, 300);
	}

	/**
	 * Process a captcha failure event.
	 *
	 * @param evt The CaptchaFailureEvt.
	 * @return true if the event is handled, false otherwise.
	 */
	protected final boolean onCaptchaFailure(CaptchaFailureEvt evt)
	{
		// Any code other than 20003 or 20002 closes the captcha with CloseCaptcha.
		CaptchaState reason = CaptchaState.CloseCaptcha;

		if (evt.getErrorCode() == 20003)
		{
			reason = CaptchaState.GatewayReject;
		}
		else if (evt.getErrorCode() == 20002)
		{
			reason = CaptchaState.Timeout;
		}
		// The captcha state goes out first so the captcha view is updated before the error code is
		// reported.
		notifyConnectionManager(new CaptchaNotification(reason)); // Send captcha failure to connection manager
		notifyConnectionManager(new GisAuthNotification(evt.getErrorCode()));

		return true;
	}

	/**
	 * Process a captcha launch event.
	 *
	 * @param evt The CGCaptchaLaunchEvt.
	 * @return true if the event is handled, false otherwise.
	 */
	protected final boolean onCaptchaLaunch(CGCaptchaLaunchEvt evt)
	{
		AppLogger.logDiagInfoEx("OM.CGAuthenticator", String.format("Captcha landing page: %s", evt.getCaptchaURL()));

		CaptchaNotification n = new CaptchaNotification(CaptchaState.DisplayCaptcha);
		n.setCaptchaUrl(evt.getCaptchaURL());
		notifyConnectionManager(n);

		return true;
	}

	/**
	 * Process a captcha poll event.
	 *
	 * @param evt The CGCaptchaPollEvt.
	 * @return true if the event is handled, false otherwise.
	 */
	protected final boolean onCaptchaPoll(CGCaptchaPollEvt evt)
	{
		AppLogger.logDiagInfoEx("OM.CGAuthenticator", "Starting Captcha poll");
		return true;
	}

	/**
	 * Process a captcha success event.
	 *
	 * @param evt The CaptchaSuccessEvt.
	 * @return true if the event is handled, false otherwise.
	 */
	protected final boolean onCaptchaSuccess(CaptchaSuccessEvt evt)
	{
		// Captcha page validation successful, proceed with login
		AppLogger.logDiagInfoEx("OM.CGAuthenticator", "Captcha page validation success");
		notifyConnectionManager(new CaptchaNotification(CaptchaState.CaptchaSuccess));

		// With maxRedirects 3, the first three successes each retry login and the fourth reports
		// 20001 instead.
		redirectCount++;

		if (redirectCount <= maxRedirects)
		{
			// A null result makes login fall back to the first configured AmIOn entry.
			super.login(null);
		}
		else
		{
			AppLogger.logDiagInfoEx("OM.CGAuthenticator", "Exceeded captcha redirects");
			GisAuthNotification gisAuthNotification = new GisAuthNotification(
				20001);
			notifyConnectionManager(gisAuthNotification);
		}
		return true;
	}

	/**
	 * Matches exact event classes; subclasses of these events fall through to the base handler.
	 */
	@Override
	protected final boolean onEvent(StateMachineEvent evt)
	{
		final Class<? extends StateMachineEvent> eventClass = evt.getClass();

		if (eventClass.equals(CGCaptchaLaunchEvt.class))
		{
			return onCaptchaLaunch((CGCaptchaLaunchEvt) evt);
		}
		else if (eventClass.equals(CGCaptchaPollEvt.class))
		{
			return onCaptchaPoll((CGCaptchaPollEvt) evt);
		}
		else if (eventClass.equals(CaptchaSuccessEvt.class))
		{
			return onCaptchaSuccess((CaptchaSuccessEvt) evt);
		}
		else if (eventClass.equals(CaptchaFailureEvt.class))
		{
			return onCaptchaFailure((CaptchaFailureEvt) evt);
		}
		else
		{
			return super.onEvent(evt);
		}
	}

	/**
	 * Reset the captcha timeout.
	 */
	@Override
	public final void resetCaptchaTimeOut()
	{
		// Locks on the authenticator so concurrent resets of the poll timeout are serialised.
		synchronized (this)
		{
			pollState.resetCaptchaTimeOut();
			AppLogger.i("OM.CGAuthenticator", "CG captcha poll timeout reset");
		}
	}

}
