/*
 * Runs a hotspot login as one state of a connection state machine. onEnter checks the RTN verdict
 * for the connect attempt, broadcasts LOGGING_IN, adds an auth trace, and calls processLogin.
 * processLogin either hands off to a pre-login flow for roaming networks or calls login with the
 * next enabled auth record; login picks an AuthService by auth method and sends it a request.
 * Results arrive through the GIS, FHIS, Devicescape and captcha notification handlers, which post
 * a LoginSuccessEvent or go through handleLoginFailure. handleLoginFailure may wait for RTN
 * verdicts, fail over to another auth record, or post a ConnectionFailedEvent. All methods share
 * the superclass payload (an AmIOnSession), the accumulator tree, the RtnAccumulatorHelper
 * singleton and the EventCenter.
 */
package za.velretro.com.conn.state2;

import java.util.ArrayList;

import com.evtavia.rtn.RtnErrorCode;
import com.evtavia.rtn.RtnRequestType;
import com.evtavia.rtn.RtnResponseAction;
import za.velretro.com.Util.AmIOnEntry;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.StringUtils;
import za.velretro.com.Util.TimeUtil;
import za.velretro.com.accumulator.Accumulator;
import za.velretro.com.accumulator.LeafAccumulator;
import za.velretro.com.auth.AuthRecord;
import za.velretro.com.auth.AuthService;
import za.velretro.com.auth.ConfigAuthResult;
import za.velretro.com.auth.PreAuthResult;
import za.velretro.com.auth.fhis.FHISAuthNotification;
import za.velretro.com.auth.gis.CaptchaNotification;
import za.velretro.com.auth.gis.CaptchaState;
import za.velretro.com.auth.gis.DSAuthNotification;
import za.velretro.com.auth.gis.GisAuthNotification;
import za.velretro.com.auth.gis.GisAuthenticator;
import za.velretro.com.auth.gis.LogoffUrlProvider;
import za.velretro.com.bus.EventCenter;
import za.velretro.com.config.ConfigManager;
import za.velretro.com.config.LogOffUrlStore;
import za.velretro.com.profiler.data.NetworkInfo2;
import za.velretro.com.conn.AuthenticatorFactory;
import za.velretro.com.conn.Credentials;
import za.velretro.com.conn.SessionId;
import za.velretro.com.conn.accumulator.RtnAccumulatorHelper;
import za.velretro.com.conn.events.ConnectionFailedEvent;
import za.velretro.com.conn.events.LoginSuccessEvent;
import za.velretro.com.conn.state.AmIOnSession;
import za.velretro.com.conn.state.ConfigResult;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.events.OMFalsePositiveEvent;
import za.velretro.com.events.OMLoginEvent;
import za.velretro.com.events.OMPreLoginEvent;
import za.velretro.com.events.OMRtnRequestEvent;
import za.velretro.com.q.http.HttpResponse;
import za.velretro.com.policy.CMPolicyManager;
import za.velretro.com.state.ConnectionOrigin;
import za.velretro.com.state.ConnectionState;
import za.velretro.com.state.HotspotProvider;
import za.velretro.com.statemachine.StateMachine;

/**
 * State logging into a hotspot.
 *
 */
public final class LoggingInState extends AuthenticatingState {
	
	/**
	 * Returns true only for 17103 and 17105, where it has already posted a ConnectionFailedEvent
	 * itself, so handleLoginFailure must then skip both failover and its own failure event. For
	 * 17102 (timeout) and 17100 (bad credentials) it only broadcasts an RTN event and returns
	 * false. Any other code does nothing and returns false.
	 */
	protected final boolean canHandleGISError(final int errorCode) {
		
		final AmIOnSession loginPayload = (AmIOnSession) super.getPayload();
		final WiFiNetwork network = ((WiFiNetwork) loginPayload.getNetwork());
		final ConnectionOrigin connectMode = loginPayload.getConnectionMode();
		boolean errorHandled = false;
		final HotspotProvider authMethod = network.getCurrentAuthRecord().getAuthMethod();

		switch (errorCode) {
		case 17102:
			AppLogger.i(logTag, "auth failed due to timeout");

			broadcastRtnEvent(RtnErrorCode.AuthenticationTimeout);

			break;
		case 17100:
			AppLogger.i(logTag, "auth failed due to invalid credentials");

			broadcastRtnEvent(RtnErrorCode.AuthenticationFailure);

			break;
		case 17103:
		case 17105:

			AppLogger.i(logTag, "False postive network detected");

			// The bssid is lowercased for the false-positive event; a null bssid is passed on as
			// null instead of being dereferenced.
			String strBssid = (network.bssid != null) ? network.bssid.toLowerCase() : null;
			EventCenter.getInstance().broadcast(new OMFalsePositiveEvent(network.ssid, strBssid));

			broadcastRtnEvent(RtnErrorCode.LocationNotGisCapable);

			setConnectionStatus(Integer.parseInt("0"), errorCode);

			// These flags are set on the network before the failure event is posted, so the
			// network object carried by that event already has them.
			network.setFalsePostiveNetwork(true);
			network.setSendFalsePositiveRecord(true);
			setPossibleFalsePositiveCode(20100, 20101);
			sendConnectionFailedEvent(network, authMethod, connectMode, errorCode, 0);

			errorHandled = true;

			break;
		default:

			break;
		}

		return errorHandled;
	}

	/**
	 * Every call sends request type 18 with no username or password and a false flag; only the
	 * error code varies.
	 */
	private static void broadcastRtnEvent(final RtnErrorCode rtnErrorCode) {
		final OMRtnRequestEvent omRtnRequestEvent = new OMRtnRequestEvent(
				18, rtnErrorCode, null, null, false);

		EventCenter.getInstance().broadcast(omRtnRequestEvent);
	}

	/**
	 * Only GIS, GC and CG records are checked; every other auth method proceeds. The cached
	 * API_CONNECT_ATTEMPT verdict decides the outcome. Null means no answer yet, and login
	 * proceeds. NOT_AN_IPASS_NETWORK and SERVICE_OUTAGE_ABORT_ATTEMPT stop the login and post
	 * their own ConnectionFailedEvent. SERVICE_OUTAGE_INFO reports the outage and proceeds.
	 * Callers that get false must not post another failure event.
	 */
	protected final boolean checkRTNConnectResponseToProceed(final AmIOnSession loginPayload) {
		AppLogger.i(logTag, "canProceedForLogin enter");
		boolean isProceedForLogin = true;

		final WiFiNetwork wiFiNetwork = ((WiFiNetwork) loginPayload.getNetwork());

		final HotspotProvider authMethod = wiFiNetwork.getCurrentAuthRecord().getAuthMethod();

		if (authMethod == HotspotProvider.GIS || authMethod == HotspotProvider.GC || authMethod == HotspotProvider.CG) {

			final RtnResponseAction rESPONSEEnum = RtnAccumulatorHelper.getInstance()
					.getRTNResponseAction(RtnRequestType.API_CONNECT_ATTEMPT);

			if (rESPONSEEnum == null) {
				return true;
			}

			if (rESPONSEEnum == RtnResponseAction.NOT_AN_IPASS_NETWORK) {

				AppLogger.i(logTag, "RTN response: ", rESPONSEEnum.toString(), " ", wiFiNetwork.ssid,
						" is false positive network, will not proceed to login");

				final int retCode = 17105;
				setConnectionStatus(0, retCode);

				// The status code and end time are recorded before the failure event is posted
				// below.
				super.addLeafAccumulator(new LeafAccumulator("RTNConnectionStatusCode", String.valueOf(retCode)));
				super.addLeafAccumulator(new LeafAccumulator("ConnectionEndTime", TimeUtil.getCurrentTime()));

				wiFiNetwork.setRTNFalsePostiveNetwork(true);
				super.broadcastConnectionEvent(ConnectionState.NOT_IPASS_NETWORK, wiFiNetwork);

				final OMRtnRequestEvent omRtnRequestEvent = new OMRtnRequestEvent(18,
						RtnErrorCode.LocationNotGisCapable, null, null, false);

				EventCenter.getInstance().broadcast(omRtnRequestEvent);

				sendConnectionFailedEvent(wiFiNetwork, authMethod, loginPayload.getConnectionMode(), retCode, 0);

				return false;
			}

			if (rESPONSEEnum == RtnResponseAction.SERVICE_OUTAGE_ABORT_ATTEMPT) {

				AppLogger.i(logTag, "RTN response: ", rESPONSEEnum.toString(), " ", wiFiNetwork.ssid,
						" is a service outage network, will not proceed to login");

				final int retCode = 99999;
				setConnectionStatus(0, retCode);

				super.addLeafAccumulator(new LeafAccumulator("RTNConnectionStatusCode", String.valueOf(retCode)));
				super.addLeafAccumulator(new LeafAccumulator("ConnectionEndTime", TimeUtil.getCurrentTime()));

				// Passing 35 takes the abort branch of reportServiceOutage, which sets the
				// SERVICE_OUTAGE_ABORT_ATTEMPT state.
				reportServiceOutage(35, wiFiNetwork);

				sendConnectionFailedEvent(wiFiNetwork, authMethod, loginPayload.getConnectionMode(), retCode, 0);

				return false;
			}

			if (rESPONSEEnum == RtnResponseAction.SERVICE_OUTAGE_INFO) {

				AppLogger.i(logTag, "RTN response: ", rESPONSEEnum.toString(), " ", wiFiNetwork.ssid);

				// Passing 34 takes the non-abort branch: the network is marked SERVICE_OUTAGE, but
				// true is returned, so login still goes ahead.
				reportServiceOutage(34, wiFiNetwork);

				return true;
			}
		}

		return isProceedForLogin;
	}

	/**
	 * Only type 35 selects the abort error code and state; any other value is treated as an
	 * informational outage. The network is flagged out of service in both cases, and the same type
	 * value goes into the RTN event.
	 */
	private void reportServiceOutage(int type, final WiFiNetwork nw) {
		nw.setNetworkOutOfService(true);
		RtnErrorCode errorCode = RtnErrorCode.ServiceOutageInfo;

		if (type == 35) {
			errorCode = RtnErrorCode.ServiceOutageAbortAttempt;
			nw.setConnectionStatus(ConnectionState.SERVICE_OUTAGE_ABORT_ATTEMPT);
			super.broadcastConnectionEvent(ConnectionState.SERVICE_OUTAGE_ABORT_ATTEMPT, nw);
		} else {
			nw.setConnectionStatus(ConnectionState.SERVICE_OUTAGE);
			super.broadcastConnectionEvent(ConnectionState.SERVICE_OUTAGE, nw);
		}

		final OMRtnRequestEvent omRtnRequestEvent = new OMRtnRequestEvent(type, errorCode, null, null, false);

		EventCenter.getInstance().broadcast(omRtnRequestEvent);
	}

	private void logSessionId(final String sessionId) {
		AppLogger.logDiagInfoEx(logTag, "login completed for session ID: ", sessionId);
	}

	/*
	 * Subscribes for the login event and broadcasts a pre-login event on the
	 * main thread
	 */
	private void startPreLogin(final WiFiNetwork wiFiNetwork) {
		// The subscription is made before the pre-login broadcast, so the one-shot receiver, which
		// holds this state and the network, is already registered if an OMLoginEvent follows.
		EventCenter.getInstance().subscribe(OMLoginEvent.class, new OneShotReceiver(this, wiFiNetwork));
		EventCenter.getInstance().broadcastOnMainThread(new OMPreLoginEvent(wiFiNetwork, this.getConnectionManager().getConnectMode()));
	}

	private boolean isPreAuthValidationEnabled() {
		// The flag is read from ConfigManager on every call rather than cached, so config changes
		// take effect on the next check.
		final boolean isPreAuthEnabled = ConfigManager.getInstance(this.context).getIsPreAuthValidationEnabled();

		AppLogger.d(logTag, "PreAuthValidationEnabled=", String.valueOf(isPreAuthEnabled));

		return isPreAuthEnabled;
	}

	/**
	 * The user agent comes from the first AmIOn entry only; an empty list leaves it as the empty
	 * string. The AuthTrace child is added to this state's accumulator.
	 */
	protected final void addDiagnosticsAuthenticationTrace(final WiFiNetwork wiFiNetwork) {
		final ArrayList<AmIOnEntry> amIOnEntries = ConfigManager.getInstance(this.context).getAmIOnList();
		String uaString = "";
		if (amIOnEntries.size() > 0) {
			final AmIOnEntry entry = amIOnEntries.get(0);
			uaString = entry.getUserAgent();
		}

		final Accumulator authTraceAccumulator = new Accumulator("AuthTrace");
		authTraceAccumulator.addLeafAccumulator(new LeafAccumulator("AuthMethod", wiFiNetwork.getAuthMethod()));
		authTraceAccumulator.addLeafAccumulator(new LeafAccumulator("DirID", wiFiNetwork.getDirID()));
		authTraceAccumulator.addLeafAccumulator(new LeafAccumulator("UserAgent", uaString));
		accumulator.addAccumulator(authTraceAccumulator);
	}

	/**
	 * Step order matters here. First it sets INR params for networks that need authentication.
	 * Then it may sleep until the API_CONNECT_ATTEMPT verdict can arrive, and re-checks that
	 * verdict. Next it lets the GIS handler or an RTN auth rejection rule out failover. After that
	 * it tries the next enabled auth record. Only if none of these took over does it post a
	 * ConnectionFailedEvent.
	 */
	protected final void handleLoginFailure(final int errorCode) {
		final AmIOnSession loginPayload = (AmIOnSession) super.getPayload();
		final WiFiNetwork wiFiNetwork = ((WiFiNetwork) loginPayload.getNetwork());
		boolean sendEventFailure = false;

		if (wiFiNetwork.requiresAuthentication()) {
			setINRParams(super.getConnectionManager().getAppVisibilityDuringConnection(), wiFiNetwork);
		}

		// RTN -- wait for a pending API_CONNECT_ATTEMPT response, at most 5 seconds
		if (!(ConfigManager.getInstance(this.context).getIsRTNDisabled())) {

			final RtnResponseAction rESPONSEEnum = RtnAccumulatorHelper.getInstance()
					.getRTNResponseAction(RtnRequestType.API_CONNECT_ATTEMPT);

			if (rESPONSEEnum == null) {
				final long rTNRequestStartTime = RtnAccumulatorHelper.getInstance()
						.getRTNRequestTimeStamp(RtnRequestType.API_CONNECT_ATTEMPT);
				// The remaining part of a 5 s window since the connect-attempt request was sent.
				// Example: a request stamped 1200 ms ago gives 5000 - 1200 = 3800 ms of sleep; one
				// stamped 6000 ms ago gives -1000, which is clamped to 0.
				final long durationTimemillsec = 5000 - (int) ((System.nanoTime() - rTNRequestStartTime) / 1000000L);
				int durationTime = 0;

				// delays outside 0..5000 ms fall back to no wait
				if (durationTimemillsec < 0 || durationTimemillsec > 5000) {
					durationTime = 0;
				} else {
					durationTime = (int) durationTimemillsec;
				}

				AppLogger.i(logTag, "Delay for RTN API_CONNECT_ATTEMPT response ", durationTime);

				if (durationTime > 0 && durationTime <= 5000) {
					try {

						// This blocks the thread that delivered the notification. An interrupt is
						// only logged, and the method carries on with whatever verdict is cached.
						Thread.sleep(durationTime);
					} catch (final InterruptedException e) {

						AppLogger.i(logTag, "checkRTNConnectResponse: ", e.getMessage());
					}
				}
			}
		}

		// The verdict is checked again after the wait so that an answer arriving during the sleep
		// can still stop the login. On false, that check has already posted its own failure event,
		// so sendEventFailure stays false.
		if (checkRTNConnectResponseToProceed(loginPayload)) {
			
			// This starts out true and is cleared when a failover login is actually started, or
			// when canHandleGISError has already posted the failure event.
			// Any other way out of this block ends in a ConnectionFailedEvent.
			sendEventFailure = true;

			AmIOnSession payload = (AmIOnSession) super.getPayload();
			WiFiNetwork nw = ((WiFiNetwork) payload.getNetwork());
			boolean failOver = true;

			WiFiNetwork wiFiNw = ((WiFiNetwork) ((AmIOnSession) super.getPayload()).getNetwork());
			final HotspotProvider authMethod = wiFiNw.getCurrentAuthRecord().getAuthMethod();

			// DeviceScape, FHIS and any other method keep failOver true; only the GIS family can
			// turn it off.
			switch (authMethod) {

			case DeviceScape:
				break;
			case FHIS:
				break;
			case GC:
			case GIS:
			case CG:
				if (canHandleGISError(errorCode)) {
					failOver = false;
					sendEventFailure = false;
				} else {

					final RtnResponseAction rESPONSEAuthEnum = RtnAccumulatorHelper.getInstance()
							.getRTNResponseAction(RtnRequestType.API_CONNECT_ATTEMPT_AUTH);

					// An RTN auth rejection means the credentials themselves are bad. Failover is
					// skipped and the failure event is posted instead.
					if (RtnResponseAction.AUTH_REJECTED == rESPONSEAuthEnum) {
						AppLogger.i(logTag, "RTN has rejected user credentials");

						failOver = false;
					}
				}

				break;

			default:
				break;
			}

			if (failOver) {
				// For 17100 the current record is not skipped before the search for the next
				// enabled record.
				if(errorCode != 17100)
				{
					nw.skipCurrentNwRecord();
				}
				
				// is another enabled record left?
				if (nw.hasNextEnabledAuthRecord()) {
					final AuthRecord authRecord = nw.getNextEnabledAuthRecord();
					final String password = payload.getCredentials().getPassword();

					boolean allowFailOver = true;

					final HotspotProvider nextAuthMethod = authRecord.getAuthMethod();

					if (HotspotProvider.GIS == nextAuthMethod || HotspotProvider.GC == nextAuthMethod
							|| HotspotProvider.CG == nextAuthMethod) {
						// GIS-family records need a password, so an empty one blocks failover and
						// leaves sendEventFailure true.
						if (password.length() == 0) {
							AppLogger.i(logTag, "Cannot failover as password is not populated..., aborting...");
							allowFailOver = false;
						}
					}
					if (allowFailOver) {

						// The failover repeats processLogin's start: broadcast LOGGING_IN again,
						// take a new session id, then either run the roaming pre-login or log in
						// directly with the chosen record.
						broadcastConnectionEvent(ConnectionState.LOGGING_IN, nw);

						getConnectionManager().incrementSessionId();

						if (!nw.isRoamingAlertShown() && CMPolicyManager.getInstance().isRoaming(nw)) {

							startPreLogin(nw);

						} else {

							final ConfigResult configResult = payload.getAmIOnResult();

							login(configResult.getHttpResponse(), configResult.getConfigResponse(),
									payload.getConnectionMode(), authRecord,
									payload.getCredentials().getPassword());
						}

						// This is cleared on both the pre-login and direct-login paths, because
						// either one counts as a started failover.
						sendEventFailure = false;
					}
				}
			}
		}

		if (sendEventFailure) {
			final ConnectionOrigin connectMode = loginPayload.getConnectionMode();
			final HotspotProvider authMethod = wiFiNetwork.getCurrentAuthRecord().getAuthMethod();

			int rtnTimeAfterCreAttempt = 0;

            // The failure event can be delayed so that an RTN auth verdict still has time to
            // arrive. This happens only when pre-auth validation is on, RTN is enabled and no
            // API_CONNECT_ATTEMPT_AUTH response is cached yet. Example: 2000 ms since that request
            // gives a 3000 ms delay; a cached response gives 0.
            if (isPreAuthValidationEnabled() && !(ConfigManager.getInstance(this.context).getIsRTNDisabled())) {

				final long rTNRequestStartTime = RtnAccumulatorHelper.getInstance()
						.getRTNRequestTimeStamp(RtnRequestType.API_CONNECT_ATTEMPT_AUTH);

				final long nanoTime = System.nanoTime();

				// Elapsed milliseconds since the auth request, from the nanoTime difference
				// divided by 1,000,000.
				final int timeElapsedSincefromSendRtnApiConnectAuthAttempt = (int) ((nanoTime - rTNRequestStartTime)
						/ 1000000L);

				AppLogger.i(logTag, " Time elapsed in ms:", String.valueOf(timeElapsedSincefromSendRtnApiConnectAuthAttempt));

				// Verify if we have received the RTN CONNECT AUTH ATTEMPT response
				final RtnResponseAction rESPONSEAuthEnum = RtnAccumulatorHelper.getInstance()
						.getRTNResponseAction(RtnRequestType.API_CONNECT_ATTEMPT_AUTH);

				if (rESPONSEAuthEnum == null) {
					AppLogger.i(logTag, "API_CONNECT_ATTEMPT_AUTH  RTNResponse NULL");

					// remaining part of the 5 second wait
					final long delayAfterRTNAuthRequest = 5000 - timeElapsedSincefromSendRtnApiConnectAuthAttempt;

					if (delayAfterRTNAuthRequest < 0 || delayAfterRTNAuthRequest > 5000) {
						rtnTimeAfterCreAttempt = 0;
					} else {
						rtnTimeAfterCreAttempt = (int) delayAfterRTNAuthRequest;
					}

					AppLogger.i(logTag, "Delay for RTN API_CONNECT_ATTEMPT_AUTH  ", rtnTimeAfterCreAttempt);

				} else {
					rtnTimeAfterCreAttempt = 0;
					AppLogger.i(logTag, "API_CONNECT_ATTEMPT_AUTH  RTNResponse :", rESPONSEAuthEnum.toString());
				}

			}

			sendConnectionFailedEvent(wiFiNetwork, authMethod, connectMode, errorCode, rtnTimeAfterCreAttempt);
		}
	}

	/*
	 * Figures out which authenticator to use, sets up NAI string and password,
	 * triggers login on appropriate auth handler
	 */
	protected final void login(final HttpResponse httpResponse, final String configResponse,
			final ConnectionOrigin connectMode, final AuthRecord authRecord, final String password) {
		// The network record is set from authRecord before the NAI string and authenticator are
		// derived, so the network reflects the record being tried.
		final AmIOnSession loginPayload = ((AmIOnSession) super.getPayload());

		final WiFiNetwork wiFiNetwork = ((WiFiNetwork) loginPayload.getNetwork());
		final ArrayList<AmIOnEntry> amIonList = loginPayload.getAmIonList();

		wiFiNetwork.setNetworkRecord(authRecord.getNwRecord());

		final String sessionId = SessionId.getCurrentSessionId();

		final HotspotProvider authMethod = authRecord.getAuthMethod();

		// The NAI string is built from the current session id and the payload credentials. The
		// same session id is logged and stored in the accumulator.
		final String naiString = authRecord.getNaiString(sessionId, loginPayload.getCredentials());

		final AuthService authService = AuthenticatorFactory.getAuthenticator(authMethod );

		// The accumulator is wired before login is called, so the AuthService already holds its
		// child accumulator when it runs.
		setupAuthenticationAccumulator(authRecord, naiString, sessionId, authService);

		AppLogger.logDiagInfoEx(logTag, "login start with session ID: ", sessionId);

		// This stays false, so GIS, GC and CG logins always run with auth retry disabled.
		boolean resetTotalNumberOfAttempts = false;

		switch (authMethod) {

		case GIS:
		case GC:
		case CG: {

			final ConfigAuthResult authRequest = new ConfigAuthResult(httpResponse, configResponse, naiString, password, amIonList);

			authService.setUserCreds(naiString, password);

			authService.setAuthRetryEnabled(resetTotalNumberOfAttempts);
			authService.login(authRequest);

			AppLogger.i(logTag, String.format("initiated login for method: %s", authMethod));

			break;
		}

		case FHIS: {
			/* may be null */
			final HttpResponse probeResult = loginPayload.getPreAuthProbeResponse();
			// The FHIS login URL is the probe's response body; it is null when there was no
			// pre-auth probe.
			final String loginUrl = (probeResult != null) ? probeResult.getResponseBody() : null;
			final NetworkInfo2 fhisLoginData = loginPayload.getFhisLoginData();

			final PreAuthResult authRequest = new PreAuthResult(httpResponse, loginUrl, fhisLoginData, amIonList);

			authService.login(authRequest);

			AppLogger.i(logTag, String.format("initiated login for method: %s", authMethod));
			break;
		}

		case DeviceScape: {

			// retry only when this is the network's sole auth record
			final boolean isSingleCredential = (wiFiNetwork.getAuthRecords().size() == 1);

			final ConfigAuthResult authRequest = new ConfigAuthResult(httpResponse, configResponse, naiString, password, amIonList);

			authService.setUserCreds(naiString, password);

			authService.setAuthRetryEnabled(isSingleCredential);
			authService.login(authRequest);

			AppLogger.i(logTag, String.format("initiated login for method: %s", authMethod));

			break;
		}

		default:
			// An unsupported method is only logged. No request is sent and no event is posted, so
			// nothing reports a result for this attempt.
			AppLogger.e(logTag, String.format("invalid login call for method: %s", authMethod));

			break;
		}
	}

	@Override
	protected final void onCaptchaNotification(final CaptchaNotification captchaNotification) {
		// Each captcha state maps to one connection event, and any state not listed becomes
		// CAPTCHA_FAILED. For DisplayCaptcha the URL is stored on the network before the
		// broadcast, so listeners can read it from there.
		AppLogger.i(logTag, "got CaptchaNotification, capthca state: " + captchaNotification.getCaptchaState());
		final WiFiNetwork nw = ((WiFiNetwork) ((AmIOnSession) super.getPayload()).getNetwork());
		final CaptchaState captchaState = captchaNotification.getCaptchaState();

		switch (captchaState) {
		case DisplayCaptcha:
			nw.setCaptchaURL(captchaNotification.getCaptchaUrl());

			broadcastConnectionEvent(ConnectionState.CAPTCHA_PENDING, nw);
			break;

		case CaptchaSuccess:
			broadcastConnectionEvent(ConnectionState.CAPTCHA_SUCCESS, nw);
			break;

		case Timeout:
			broadcastConnectionEvent(ConnectionState.CAPTCHA_TIMEOUT, nw);
			break;

		case GatewayReject:
			broadcastConnectionEvent(ConnectionState.CAPTCHA_GATEWAY_REJECTED, nw);
			break;

		case CloseCaptchaLoginFail:
			broadcastConnectionEvent(ConnectionState.CAPTCHA_CLOSE_LOGIN_FAILED, nw);
			break;

		default:
			broadcastConnectionEvent(ConnectionState.CAPTCHA_FAILED, nw);
			break;
		}
	}

	/*
	 * handlers for authentication notifications
	 */

	@Override
	protected final void onDSAuthNotification(final DSAuthNotification dsAuthNotification) {
		if (dsAuthNotification == null) {

			AppLogger.e(logTag, "received null Devicescape auth notification during login");
			return;
		}

		// Codes 50 to 53 fall through to a success reported as 18050. 17102 is passed on
		// unchanged, 151 becomes 18255, and every other code becomes 18103. Failures go through
		// handleLoginFailure, which keeps failover open for Devicescape.
		final int code = dsAuthNotification.getResponseCode();
		AppLogger.i(logTag, String.format("received Devicescape code=%d", code));
		logSessionId(SessionId.getCurrentSessionId());

		switch (code) {

		case 50:

		case 51:

		case 52:

		case 53:
			sendLoginSuccessEvent(18050);
			break;

		case 17102:
			handleLoginFailure(17102);
			break;

		case 151:
			handleLoginFailure(18255);
			break;

		default:
			handleLoginFailure(18103);
			break;
		}
	}

	@Override
	public final void onEnter() {
		// The superclass entry runs first. A null payload aborts without posting any event.
		super.onEnter();

		final AmIOnSession loginPayload = (AmIOnSession) super.getPayload();

		if (loginPayload == null) {
			AppLogger.e(logTag, "received null LoginPayload, will not initiate login");

			return;
		}

		// A blocking RTN verdict has already posted its failure event inside the check, so
		// returning here is enough.
		if (!checkRTNConnectResponseToProceed(loginPayload)) {
			AppLogger.e(logTag, "cannot proceed to login");
			return;
		}

		final WiFiNetwork wiFiNetwork = ((WiFiNetwork) loginPayload.getNetwork());

		super.broadcastConnectionEvent(ConnectionState.LOGGING_IN, wiFiNetwork);

		// The auth trace is added once per entry into this state, not once per failover attempt.
		addDiagnosticsAuthenticationTrace(wiFiNetwork);

		processLogin(loginPayload);
	}

	@Override
	public final void onExit() {
		super.onExit();
	}

	/*
	 * reports whether the FHIS login succeeded or failed
	 */
	@Override
	protected final void onFHISAuthNotification(final FHISAuthNotification fhisAuthNotification) {
		if (fhisAuthNotification == null) {
			AppLogger.e(logTag, "received null FHIS auth notification during login");

			return;
		}

		// Only 22000 counts as success. Any other code posts failure 22008 directly, without going
		// through handleLoginFailure, so FHIS gets no RTN wait and no failover.
		final int code = fhisAuthNotification.getResponseCode();
		AppLogger.i(logTag, String.format("received FHIS code=%d", code));

		switch (code) {
		case 22000:
			sendLoginSuccessEvent(22000);
			break;

		default:
			final AmIOnSession loginPayload = (AmIOnSession) super.getPayload();
			final WiFiNetwork wiFiNetwork = ((WiFiNetwork) loginPayload.getNetwork());

			sendConnectionFailedEvent(wiFiNetwork, HotspotProvider.FHIS, loginPayload.getConnectionMode(),
					22008, 0);

			break;
		}
	}

	/*
	 * reports whether the GIS login succeeded or failed
	 */
	@Override
	protected final void onGisAuthNotification(final GisAuthNotification gisAuthNotification) {
		if (gisAuthNotification == null) {
			AppLogger.e(logTag, "received null gis auth notification during login");
			return;
		}

		final int code = gisAuthNotification.getResponseCode();
		AppLogger.i(logTag, String.format("received GIS response code=%d", code));
		logSessionId(SessionId.getCurrentSessionId());

		// 14407 and 17050 are successes and are passed on as the success code. The logout URL is
		// stored before the success event is posted.
		switch (code) {
		case 14407:
		case 17050:
			storeLogOutUrl();
			sendLoginSuccessEvent(code);
			break;

		default:
			handleLoginFailure(code);
			break;
		}
	}

	/**
	 * Without an enabled auth record it posts failure 99999 under HotspotProvider.Other and stops.
	 * The RTN pre-auth request, when the records require it, is sent before login starts.
	 */
	protected final void processLogin(final AmIOnSession loginPayload) {
		WiFiNetwork wiFiNw = ((WiFiNetwork) loginPayload.getNetwork());

		if (!wiFiNw.hasNextEnabledAuthRecord()) {
			AppLogger.i(logTag, "Cannot login as there are no authentication records for authentication");
			sendConnectionFailedEvent((WiFiNetwork) loginPayload.getNetwork(), HotspotProvider.Other,
					loginPayload.getConnectionMode(), 99999, 0);
			return;
		}

		if (wiFiNw.getAuthRecords().requiresCredentialsVerification()) {
			AppLogger.i(logTag, "Credentials validation through RTN is required..");
			sendRTNPreAuthRequest();
		} else {
			AppLogger.i(logTag, "Credentials validation through RTN is not required..");
		}

		// A new session id is taken only for OS_CONN connections, and the new id is recorded as
		// baseSessionId.
		if (loginPayload.getConnectionMode() == ConnectionOrigin.OS_CONN) {
			AppLogger.i(logTag, "Incrementing sessionId in ", this.getName(), " for connection mode ",
					ConnectionOrigin.OS_CONN.toString());
			getConnectionManager().incrementSessionId();
			
			getAccumulator().addLeafAccumulator(
					new LeafAccumulator("baseSessionId", SessionId.getCurrentSessionId()));

		}

		// A roaming network whose alert has not yet been shown is handed to the pre-login flow
		// instead of logging in now.
		if (!wiFiNw.isRoamingAlertShown() && CMPolicyManager.getInstance().isRoaming(wiFiNw)) {
			startPreLogin(wiFiNw);
		} else {
			final ConfigResult configResult = loginPayload.getAmIOnResult();

			login(configResult.getHttpResponse(), configResult.getConfigResponse(), loginPayload.getConnectionMode(),
					wiFiNw.getNextEnabledAuthRecord(), loginPayload.getCredentials().getPassword());
		}

	}

	/**
	 * The state's accumulator is attached to the event. timeToWait goes to postEvent; callers
	 * compute it in milliseconds, and 0 when no wait is wanted.
	 */
	protected final void sendConnectionFailedEvent(final WiFiNetwork wiFiNetwork, final HotspotProvider authMethod,
			final ConnectionOrigin connectMode, final int errCode, final int timeToWait) {

		final ConnectionFailedEvent evt = new ConnectionFailedEvent(errCode, authMethod, connectMode, wiFiNetwork);
		evt.setAccumulator(accumulator);

		super.postEvent(evt, timeToWait);
	}

	/**
	 * The auth method comes from the network's current auth record, so after a failover it names
	 * the record that actually succeeded.
	 */
	protected final void sendLoginSuccessEvent(final int loginSuccessCode) {
		AmIOnSession payload = ((AmIOnSession) super.getPayload());
		final WiFiNetwork wiFiNetwork = ((WiFiNetwork) payload.getNetwork());

		final AuthRecord authRecord = wiFiNetwork.getCurrentAuthRecord();
		LoginSuccessEvent event = new LoginSuccessEvent(loginSuccessCode, authRecord.getAuthMethod(),
				payload.getConnectionMode(), wiFiNetwork);
		event.setAccumulator(accumulator);

		super.postEvent(event);
	}

	protected final void sendRTNPreAuthRequest() {

		if (isPreAuthValidationEnabled() && !(ConfigManager.getInstance(this.context).getIsRTNDisabled())) {

			final AmIOnSession loginPayload = (AmIOnSession) super.getPayload();
			final Credentials credentials = loginPayload.getCredentials();
			final String userName = (StringUtils.isNullOrEmpty(credentials.getDomain()))
					? String.format("%s%s", credentials.getCustomerPrefix(), credentials.getUsername())
					: String.format("%s%s@%s", credentials.getCustomerPrefix(), credentials.getUsername(), credentials.getDomain());
			final String password = loginPayload.getCredentials().getPassword();

			final OMRtnRequestEvent omRtnRequestEvent = new OMRtnRequestEvent(14,
					RtnErrorCode.Authenticating, userName, password, true);

			EventCenter.getInstance().broadcast(omRtnRequestEvent);
		}
	}

	/**
	 * An existing Authentication accumulator is reused, or a new one is created. Each call adds a
	 * fresh child named after the auth method, so a failover adds a second child next to the
	 * first.
	 */
	protected final void setupAuthenticationAccumulator(final AuthRecord authRecord, final String naiString,
			final String sessionId, final AuthService authService) {

		final HotspotProvider authMethod = authRecord.getAuthMethod();
		final Accumulator parentAccumulator = getAccumulator();
		Accumulator authenticationAccumulator = parentAccumulator.getAccumulator("Authentication");

		if (authenticationAccumulator == null) {

			authenticationAccumulator = new Accumulator("Authentication");
		}

		final String authKey = authMethod.toString();
		final Accumulator authAccumulator = new Accumulator(authKey);

		authenticationAccumulator.addAccumulator(authAccumulator);
		parentAccumulator.addAccumulator(authenticationAccumulator);

		authAccumulator.addLeafAccumulator(new LeafAccumulator("accessProcedure", authRecord.getNwRecord().getAuthMethod()));
		authAccumulator.addLeafAccumulator(new LeafAccumulator("NAIString", naiString));
		authAccumulator.addLeafAccumulator(new LeafAccumulator("directoryId", authRecord.getDirId()));
		authAccumulator.addLeafAccumulator(new LeafAccumulator("sessionId", sessionId));
		authAccumulator.addLeafAccumulator(new LeafAccumulator("authMethod", authRecord.getAuthMethod().name()));

		authService.setAccumulator(authAccumulator);
	}

	protected final void storeLogOutUrl() {

		final AmIOnSession loginPayload = (AmIOnSession) super.getPayload();
		final WiFiNetwork wiFiNetwork = ((WiFiNetwork) loginPayload.getNetwork());
		final HotspotProvider authMethod = wiFiNetwork.getCurrentAuthRecord().getAuthMethod();

		// Only a GisAuthenticator supplies a logout URL; any other handler skips storing it
		// without logging. The store is loaded before the URL is added under the network's ssid.
		final AuthService loginHandler = AuthenticatorFactory.getAuthenticator(authMethod);

		if (loginHandler instanceof GisAuthenticator) {
			final String logOffUrl = ((LogoffUrlProvider) loginHandler).getLogOffURL();

			if (!StringUtils.isNullOrEmpty(logOffUrl)) {
				final LogOffUrlStore logOffUrlStore = new LogOffUrlStore();
				logOffUrlStore.load(this.context);
				logOffUrlStore.add(wiFiNetwork.ssid, logOffUrl);
				AppLogger.i(logTag, "stored logout url to the store successfully");
			} else {
				AppLogger.e(logTag, "logout URL is null/empty");
			}
		}
	}

	/**
	 * The state registers under the name "LoggingInState" with the given state machine.
	 */
	public LoggingInState(final StateMachine stateMachine) {
		super("LoggingInState", stateMachine);
	}
}
