/*
 * Drives a gateway login and logoff as a state machine. login posts a LookupEvt, and the
 * transition table then moves the machine from initial to lookup to authenticating to logged in;
 * logoff posts a LogoffEvt that returns it to initial. onEvent routes each event by exact class to
 * a handler, and the handler's return value tells the machine whether the event was processed.
 * Handlers report outcomes by broadcasting notifications through EventCenter. Credentials, the
 * retry flag and the accumulator must be set before authentication starts, because onAuthenticate
 * copies them into the LoginPayload.
 */
package za.velretro.com.auth.gis;

import za.velretro.com.Util.App;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.AmIOnEntry;
import za.velretro.com.accumulator.Accumulator;
import za.velretro.com.accumulator.LeafAccumulator;
import za.velretro.com.auth.AuthNotification;
import za.velretro.com.auth.AuthResult;
import za.velretro.com.auth.ConfigAuthResult;
import za.velretro.com.auth.gis.events.AuthFailureEvt;
import za.velretro.com.auth.gis.events.AuthSuccessEvt;
import za.velretro.com.auth.gis.events.AuthenticateEvt;
import za.velretro.com.auth.gis.events.ExitEvt;
import za.velretro.com.auth.gis.events.LogoffDoneEvt;
import za.velretro.com.auth.gis.events.LogoffEvt;
import za.velretro.com.auth.gis.events.LookupEvt;
import za.velretro.com.auth.gis.events.LookupFailedEvt;
import za.velretro.com.auth.gis.payload.LoginPayload;
import za.velretro.com.auth.gis.state.AuthenticateState;
import za.velretro.com.auth.gis.state.DoneAuthenticatingState;
import za.velretro.com.auth.gis.state.ExitState;
import za.velretro.com.auth.gis.state.IdleState;
import za.velretro.com.auth.gis.state.LogoutState;
import za.velretro.com.auth.gis.state.LookupState;
import za.velretro.com.bus.EventCenter;
import za.velretro.com.config.ConfigManager;
import za.velretro.com.events.OMAuthenticatorEvent;
import za.velretro.com.sqm.SqmMarker;
import za.velretro.com.statemachine.BaseState;
import za.velretro.com.statemachine.GenericState;
import za.velretro.com.statemachine.StateMachine;
import za.velretro.com.statemachine.StateMachineEvent;

public class GisAuthenticator extends StateMachine implements LogoffUrlProvider
{

	/**
	 * Trace collector set through setAccumulator and attached to every lookup and logoff event. It
	 * must be non-null before an AuthenticateEvt with a LoginPayload arrives, because
	 * onAuthenticate calls addAccumulator on it.
	 */
	protected Accumulator accumulator;
	protected String userName;
	protected String password;
	/**
	 * Replaced on every AuthSuccessEvt, even when the event carries null. logoff(String) takes its
	 * URL from its argument, not from this field.
	 */
	protected String logOffUrl;    // current log off url
	protected String loginUrl;

	protected IdleState initialState;
	protected LookupState lookupState;
	protected AuthenticateState authenticatingState;
	protected DoneAuthenticatingState loggedInState;
	protected LogoutState logoffState;
	protected ExitState finalState;
	protected GenericState exitState;
	protected SqmMarker transport = null;
	/**
	 * Read only in onAuthenticate, so a change applies to the next authentication.
	 */
	private boolean authRetryEnabled;

	public GisAuthenticator()
	{
		this("GISAuthenticator", "OM.GISAuthenticator");
	}

	protected GisAuthenticator(String name, String tag)
	{
		super(name, tag);
	}

	/**
	 * Builds one instance of each base state. The CG and GC subclasses call this first and then
	 * overwrite fields such as lookupState with their own states.
	 */
	@Override
	protected void createStates()
	{
		initialState = new IdleState(this);
		lookupState = new LookupState(this);
		authenticatingState = new AuthenticateState(this);
		loggedInState = new DoneAuthenticatingState(this);
		logoffState = new LogoutState(this);
		finalState = new ExitState(this);
		exitState = new GenericState(this);
	}

	@Override
	public BaseState getFinalState()
	{
		return finalState;
	}

	@Override
	public BaseState getInitialState()
	{
		return initialState;
	}

	@Override
	public String getLogOffURL()
	{
		return logOffUrl;
	}

	@Override
	public void initialize()
	{
		super.start();
	}

	/**
	 * AuthSuccessEvt is accepted from both lookup and authenticating, so a lookup can finish the
	 * login without an AuthenticateEvt. LogoffEvt is accepted only from loggedInState and
	 * exitState.
	 */
	@Override
	protected void initializeTransitionTable()
	{
		addTransition(LookupEvt.class, initialState, lookupState);
		addTransition(LookupFailedEvt.class, lookupState, initialState);
		addTransition(AuthenticateEvt.class, lookupState, authenticatingState);
		addTransition(AuthSuccessEvt.class, lookupState, loggedInState);
		addTransition(AuthSuccessEvt.class, authenticatingState, loggedInState);
		addTransition(AuthFailureEvt.class, authenticatingState, initialState);

		addTransition(LogoffEvt.class, loggedInState, logoffState);
		addTransition(LogoffDoneEvt.class, logoffState, initialState);
		addTransition(ExitEvt.class, exitState, finalState);
		addTransition(LogoffEvt.class, exitState, logoffState);

		// Only authenticatingState gets a timeout in this table; subclasses add their own, such as
		// 300 for captcha polling.
		setStateTimeout(authenticatingState, 40);
	}

	@Override
	public void login(AuthResult authResult)
	{
		AppLogger.logDiagInfoEx("OM.GISAuthenticator", "******** LOGIN ********");

		LookupEvt evt;

		// A ConfigAuthResult supplies both the lookup URL and its expected response. Any other
		// value, including the null passed by CGAuthenticator after a captcha, falls back to the
		// first configured AmIOn entry, so that list must not be empty.
		if (authResult != null && authResult instanceof ConfigAuthResult)
		{
			ConfigAuthResult result = (ConfigAuthResult) authResult;
			evt = new LookupEvt(result.getResponse(), result.getConfigResponse());
		}
		else
		{
			//use fallback AmIOn method
			AmIOnEntry amIOnEntry = ConfigManager.getInstance(App.getContext()).getAmIOnList().get(0);
			evt = new LookupEvt(amIOnEntry.getUrl(), amIOnEntry.getResponse());
		}

		// May attach null if setAccumulator was never called.
		evt.setAccumulator(accumulator);

		super.postEvent(evt);
	}

	@Override
	public void logoff(String logOffUrl)
	{
		AppLogger.logDiagInfoEx("OM.GISAuthenticator", "******** LOGOUT ********");

		// An empty or null URL still posts the LogoffEvt; only the log line differs.
		if (logOffUrl != null && logOffUrl.length() > 0)
		{
			AppLogger.logDiagInfoEx("OM.GISAuthenticator", "logOut LogOut URL: " + logOffUrl);
		}
		else
		{
			AppLogger.logDiagInfoEx("OM.GISAuthenticator", "WARNING: logoff URL not available");
		}

		LogoffEvt evt = new LogoffEvt(logOffUrl);
		evt.setAccumulator(accumulator);
		super.postEvent(evt);
	}

	/**
	 * The single path by which every handler here reports to the connection manager.
	 */
	protected void notifyConnectionManager(AuthNotification authNotification)
	{
		EventCenter.getInstance()
				.broadcast(new OMAuthenticatorEvent(authNotification));
	}

	protected boolean onAuthenticate(AuthenticateEvt evt)
	{
		// Any other payload type makes the method return false, so the event counts as
		// unprocessed.
		if (evt.getPayload() instanceof LoginPayload)
		{
			LoginPayload payload = (LoginPayload) evt.getPayload();
			// The trimmed URL is both kept in loginUrl and recorded in a new AuthLoginURLTrace
			// segment under the key URL.
			loginUrl = payload.getLoginURL().trim();
			Accumulator loginSeg = new Accumulator("AuthLoginURLTrace");
			loginSeg.addLeafAccumulator(new LeafAccumulator("URL", loginUrl));
			accumulator.addAccumulator(loginSeg);
			// Credentials are null here unless setUserCreds was called first.
			payload.setUserCreds(userName, password);
			payload.setAuthRetry(authRetryEnabled);
			return true;
		}
		else
		{
			AppLogger.e("OM.GISAuthenticator", "invalid payload object received");
		}
		return false;
	}

	protected boolean onAuthenticationFailure(AuthFailureEvt evt)
	{
		notifyConnectionManager(new GisAuthNotification(evt.getErrorCode()));

		return true;
	}

	protected boolean onAuthenticationSuccess(AuthSuccessEvt evt)
	{
		logOffUrl = evt.getLogoffURL();

		// The gateway's connect code becomes the notification code, and the redirection URL
		// travels with it.
		GisAuthNotification gisAuthNotification =
				new GisAuthNotification(evt.getConnectCode());
		gisAuthNotification.setRedirectionUrl(evt.getRedirectionURL());
		notifyConnectionManager(gisAuthNotification);
		return true;
	}

	@Override
	protected boolean onEvent(StateMachineEvent evt)
	{
		// Matching uses exact class equality, so subclasses of these event types fall through.
		// Unmatched events return false, and subclasses test their own events first before
		// delegating here.
		final Class<? extends StateMachineEvent> eventClass = evt.getClass();
		boolean processed = false;

		if (eventClass.equals(LookupEvt.class))
		{
			processed = onLookup();
		}
		else if (eventClass.equals(LookupFailedEvt.class))
		{
			processed = onLookupFailed((LookupFailedEvt) evt);
		}
		else if (eventClass.equals(AuthenticateEvt.class))
		{
			processed = onAuthenticate((AuthenticateEvt) evt);
		}
		else if (eventClass.equals(AuthSuccessEvt.class))
		{
			processed = onAuthenticationSuccess((AuthSuccessEvt) evt);
		}
		else if (eventClass.equals(AuthFailureEvt.class))
		{
			processed = onAuthenticationFailure((AuthFailureEvt) evt);
		}
		else if (eventClass.equals(LogoffEvt.class))
		{
			processed = onLogoff((LogoffEvt) evt);
		}
		else if (eventClass.equals(LogoffDoneEvt.class))
		{
			processed = onLogoffDone();
		}

		return processed;
	}

	/**
	 * Only marks the event handled; the logoff URL reaches the logoff state inside the event
	 * itself.
	 */
	protected boolean onLogoff(LogoffEvt logoffEvt)
	{
		return true;
	}

	protected boolean onLogoffDone()
	{
		AppLogger.logDiagInfoEx("OM.GISAuthenticator", "LogOff Success");
		AppLogger.logDiagInfoEx("OM.GISAuthenticator",
		                        "***************************** LOGOFF END *****************************\n");
		// The finished logoff is reported with the fixed code 150.
		notifyConnectionManager(new GisAuthNotification(150));
		return true;
	}

	protected boolean onLookup()
	{
		return true;
	}

	protected boolean onLookupFailed(LookupFailedEvt lookupFailedEvt)
	{
		// Forwards the lookup error code unchanged.
		GisAuthNotification gisAuthNotification = new GisAuthNotification(lookupFailedEvt.getErrorCode());
		notifyConnectionManager(gisAuthNotification);

		return true;
	}

	@Override
	public void setAccumulator(Accumulator accumulator)
	{
		this.accumulator = accumulator;
	}

	@Override
	public void setAuthRetryEnabled(boolean authRetryEnabled)
	{
		this.authRetryEnabled = authRetryEnabled;
	}

	@Override
	public void setUserCreds(String userName, String password)
	{
		this.userName = userName;
		this.password = password;
	}

	@Override
	public void uninitialize()
	{
		super.shutdown();
	}
}
