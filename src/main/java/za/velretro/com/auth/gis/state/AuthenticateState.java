/*
 * Logs a user in to a GIS-style portal and reports the outcome to the state machine. On entry it
 * clears its shared state, reads the LoginPayload and posts URL-encoded credentials over HTTPS.
 * PostDataCallback and PollCallback hand the replies to processHttpResponse, which parses the GIS
 * tags and follows tagless replies as redirects. Parsed messages are routed by message type, then
 * processAuthResponse acts on the response code: it posts AuthSuccessEvt or AuthFailureEvt,
 * retries once, or polls a results URL. The fields pollURL, polling, redirectCount and retryPolicy
 * persist across these asynchronous steps and are cleared only by reset.
 */
package za.velretro.com.auth.gis.state;

import java.net.URLEncoder;
import java.util.Locale;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.StringUtils;
import za.velretro.com.Util.StoragePaths;
import za.velretro.com.accumulator.Accumulator;
import za.velretro.com.accumulator.LeafAccumulator;
import za.velretro.com.auth.gis.events.AuthFailureEvt;
import za.velretro.com.auth.gis.events.AuthSuccessEvt;
import za.velretro.com.auth.gis.message.GisMessage;
import za.velretro.com.auth.gis.message.GisParser;
import za.velretro.com.auth.gis.payload.LoginPayload;
import za.velretro.com.q.http.ApacheRequestFactory;
import za.velretro.com.q.http.HttpResponse;
import za.velretro.com.statemachine.StateMachine;

public class AuthenticateState extends AuthBaseState {

	/**
	 * Results URL from the last pending reply, reused when a later pending reply omits one. reset
	 * leaves it empty rather than null, so such a reply still takes the reuse branch, and
	 * continuePolling then fails with 17301.
	 */
	protected String pollURL;
	protected RetryPolicy retryPolicy = new RetryPolicy(this);
	/**
	 * Counts replies without GIS tags since entry; processHttpResponse fails the login once the
	 * count passes 6.
	 */
	int redirectCount;
	public boolean polling;

	public AuthenticateState(final String name, final StateMachine machine) {
		super(name, machine);
	}

	public AuthenticateState(final StateMachine machine) {
		this("AuthenticateState", machine);
	}

	private void logLoginEnd(final String reason) {
		AppLogger.logDiagInfoEx(logTag, reason);
		AppLogger.logDiagInfoEx(logTag,
				"***************************** LOGIN END *****************************\n");
	}

	/**
	 * Turns a response code into an outcome. Code 50 succeeds with internal code 17050, 100 may
	 * retry once, and 201 waits and then polls. Every other code posts a failure with its own
	 * cause, for example 105 gives 17105 and any unlisted code gives 17001.
	 */
	private void processAuthResponse(final GisMessage message) {
		int responseCode = message.getResponseCode();

		switch (responseCode) {
		case 50: {
			logLoginEnd("Login Success");

			String logoutURL = message.getLogoffURL();
			String redirectionURL = message.getRedirectionURL();

			// Status "1" marks success in the accumulator, which travels with the event.
			addAuthenticationResult(17050, "1");
			AuthSuccessEvt evt = new AuthSuccessEvt(logoutURL, 17050, redirectionURL);
			evt.setAccumulator(accumulator);
			super.postEvent(evt);
			break;
		}
		case 100: {
			logLoginEnd("GIS Login Failed. Error Desc: Invalid credentials.");

			// Allows at most one retry: RetryPolicy grants it only on the first rejection, and
			// only if that rejection came within 3 seconds of the post. startAuthentication then
			// re-reads the payload and posts again.
			if (true == retryPolicy.isRetryRequired()) {
				AppLogger.i(logTag, "authentication failed within 3 seconds, retrying..");
				super.addLeafAccumulator(new LeafAccumulator("DiagMessage", "authentication failed within 3 seconds, retrying authentication"));
				startAuthentication();
			} else {
				notifyAuthFailure(17100);
			}

			break;
		}
		case 102: {
			logLoginEnd("GIS login failed. Error Code: 102. Error Desc: Authentication server error/timeout.");
			notifyAuthFailure(17102);
			break;
		}
		case 105: {
			logLoginEnd("GIS login failed. Error Code: 105. Error Desc: Network Administrator Error: No authentication server enabled.");
			notifyAuthFailure(17105);
			break;
		}
		case 201: {
			// authentication is pending
			int sleepValue = message.getDelay();
			// The delay is in seconds: a value of 5 blocks this thread for 5000 ms before polling,
			// while zero or a negative value polls at once.
			if (sleepValue > 0) {
				AppLogger.i(logTag, "auth pending sleep value:", sleepValue);
				long milliseconds = sleepValue * 1000;
				try {
					Thread.sleep(milliseconds);
				} catch (InterruptedException ex) {
					AppLogger.logDiagInfoEx(logTag, "processAuthResponse Auth pending sleep interrupted");
				}
			}
			String pollURL = message.getLoginResultsURL();
			if (pollURL != null) {
				AppLogger.logDiagInfoEx(logTag, "processAuthResponse: Auth poll reply");
				this.pollURL = message.getLoginResultsURL();
				this.polling = true;
				continuePolling(this.pollURL);
			} else if (pollURL == null && this.pollURL != null) {
				AppLogger.logDiagInfoEx(logTag, "processAuthResponse: LoginResultsURL is null using URL from first Captcha poll for GIS Authentication result.");
				this.polling = true;
				continuePolling(this.pollURL);
			} else {
				AppLogger.logDiagInfoEx(logTag, "processAuthResponse: LoginResultsURL not found");
				notifyAuthFailure(17301);
			}
			break;
		}
		case 255: {
			// gis gateway error
			logLoginEnd("gis gateway error");
			notifyAuthFailure(17255);
			break;
		}
		case 0: {
			logLoginEnd("GIS login failed. Unexpected responseCode:0");
			notifyAuthFailure(17304);
			break;
		}
		default: {
			AppLogger.logDiagInfoEx(logTag, "unknown response code", responseCode);
			notifyAuthFailure(17001);
			break;
		}
		}
	}

	/**
	 * Called while authentication is pending or when a redirect URL was found in the response.
	 */
	public void continuePolling(String pollingUrl) {
		// A null or empty URL fails with 17301 before any request is sent.
		if (StringUtils.isNullOrEmpty(pollingUrl)) {
			AppLogger.logDiagInfoEx(logTag, "Error!!! No polling url.");
			notifyAuthFailure(17301);
			return;
		}

		AppLogger.logDiagInfoEx(logTag, "Polling url: ", pollingUrl);
		super.addLeafAccumulator(new LeafAccumulator("AuthPollURL", pollingUrl));
		// Sent with 0 and no body, whereas postUserdata passes 1 with form data. The reply returns
		// through PollCallback to processHttpResponse, so redirects and pending replies loop back
		// through here.
		new ApacheRequestFactory().getApacheInstance(StoragePaths.appTag).sendHttpRequest(pollingUrl, 0, null, new PollCallback(this));
	}

	/**
	 * Builds the login form body. If the password (checked first) or the username is null or
	 * empty, it returns an empty string. Only the username is trimmed, so " bob " is sent as
	 * UserName=bob.
	 */
	protected String getPostData(String originatingServer, String username, String password) {
		StringBuffer postData = new StringBuffer();

		if (password == null || password.length() == 0) {
			AppLogger.e(logTag, "Password is empty!!");
			return postData.toString();
		}

		if (username == null || username.length() == 0) {
			AppLogger.e(logTag, "Username is empty!!");
			return postData.toString();
		}

		username = username.trim();

		final String encodedUsername = URLEncoder.encode(username);
		final String encodedPassword = URLEncoder.encode(password);

		postData.append("Password=" + encodedPassword);
		postData.append("&FNAME=0");
		postData.append("&button=Login");
		postData.append("&OriginatingServer=" + URLEncoder.encode(originatingServer));
		postData.append("&UserName=" + encodedUsername);

		// the password is masked before the post data is logged
		String maskedPostData = postData.toString().replace(encodedPassword, password.length() > 10 ? "****" : "***");
		// The mask replaced every occurrence of the encoded password, so the log and the
		// accumulator never see it, while the unmasked body is still returned. For example, a
		// 6-character password shows as Password=*** and a 12-character one as Password=****.
		AppLogger.logDiagInfoEx(logTag, "Post data: ", maskedPostData);
		super.addLeafAccumulator(new LeafAccumulator("PostData", maskedPostData));

		return postData.toString();
	}

	/**
	 * Records the cause with status "0" and posts AuthFailureEvt carrying the accumulator; the
	 * HTTP callbacks call this directly.
	 */
	public void notifyAuthFailure(int cause) {
		addAuthenticationResult(cause, "0");
		AuthFailureEvt evt = new AuthFailureEvt(cause);
		evt.setAccumulator(accumulator);
		super.postEvent(evt);
	}

	/**
	 * reset must run before startAuthentication, so that counters, the stored URL and the retry
	 * timer from an earlier entry do not affect this attempt.
	 */
	@Override
	public void onEnter() {
		super.onEnter();
		reset();
		startAuthentication();
	}

	/**
	 * A timeout reports 17102, the same cause as a server error/timeout reply with code 102.
	 */
	@Override
	public void onTimeout() {
		super.onTimeout();
		AppLogger.e(logTag, "GIS athentication timeout occurred!");
		notifyAuthFailure(17102);
	}

	protected void postUserdata(final String originatingServer, final String loginURL,
			final String username, final String password) {
		super.addLeafAccumulator(new LeafAccumulator("LoginURL", loginURL));

		String postData = getPostData(originatingServer, username, password);
		// The request is sent even when getPostData returned an empty body; the reply goes to
		// PostDataCallback.
		new ApacheRequestFactory().getApacheInstance(StoragePaths.appTag).sendHttpRequest(loginURL, 1, postData, new PostDataCallback(this));
	}

	protected void processAuthNotification(final GisMessage gis) {
		AppLogger.i(logTag, "processing auth notification");
		processAuthResponse(gis);
	}

	protected void processAuthPollNotification(final GisMessage gis) {
		AppLogger.i(logTag, "processing auth polling");
		processAuthResponse(gis);
	}

	/**
	 * Records the whole message, then routes it by type. Types 120 and 140 go straight to
	 * response-code handling, and 100 is logged as unexpected but still handled by its code. Any
	 * other type records an ErrorTrace and fails with 17001.
	 */
	public void processGISInfo(final GisMessage message) {
		super.addLeafAccumulator(new LeafAccumulator("GISMessage", message.toString()));

		AppLogger.i(logTag, "received: ", message.toString());

		int messageType = message.getMessageType();
		int responseCode = message.getResponseCode();

		AppLogger.i(logTag, String.format("got GIS response code: %d", responseCode));

		switch (messageType) {

		case 120:
			processAuthNotification(message);
			break;

		case 140:
			processAuthPollNotification(message);
			break;

		case 100:
			processUnexpectedResponse(message);
			break;

		default:
			String msg = String.format("Unknown GIS messageType:%d responseCode:%d", messageType, responseCode);
			addErrorTrace("GIS Error", msg);

			logLoginEnd(String.format("GIS login failed, unhandled messageType:%d responseCode:%d", messageType, responseCode));
			notifyAuthFailure(17001);
			break;
		}
	}

	// handles the response to posting user data or to polling
	protected void processHttpResponse(final HttpResponse response) {
		// Shared by PostDataCallback and PollCallback for status 200 or 302. A null parse result
		// means the reply had no GIS tags; in that case the trace records the redirect count
		// before it is incremented.
		String data = response.getResponseBody();
		AppLogger.logDiagInfo(logTag, "AP/Gateway response: ", data, "\n");
		// parse the GIS tags of the response
		GisParser parser = new GisParser(logTag);
		final GisMessage message = parser.getGISInfo(data);

		if (message == null) {
			Accumulator pollTraceAcc = new Accumulator("AuthLoginPollTrace");
			pollTraceAcc.addLeafAccumulator(new LeafAccumulator("GISRedirectCount", String.valueOf(redirectCount)));
			pollTraceAcc.addLeafAccumulator(new LeafAccumulator("URL", response.getURL()));
			pollTraceAcc.addLeafAccumulator(new LeafAccumulator("Resp", data));
			super.addAccumulator(pollTraceAcc);

			redirectCount++;

			// The count is incremented before this check, so tagless replies 1 to 6 follow a
			// redirect, or fail with 17001 if none is found, and the seventh fails with 17502.
			if (redirectCount > 6) {
				AppLogger.logDiagInfo(logTag, "GIS failure, redirect count exceeded after posting user data!!!");
				notifyAuthFailure(17502);
			} else {
				// GIS tags not found, should look for redirect
				AppLogger.e(logTag, "GIS protocol error. GIS tags not found after posting credentials, will look for redirect/metarefresh");
				String redirectURL = parser.getRedirectURL(response);
				if (StringUtils.isNullOrEmpty(redirectURL)) {
					AppLogger.i(logTag, "Protocol error, no redirect/metarefresh URL found after posting user data");
					notifyAuthFailure(17001);
				} else {
					AppLogger.i(logTag, "got redirect URL: " + redirectURL);
					continuePolling(redirectURL);
				}
			}
		} else {
			// process the tags
			processGISInfo(message);
		}
	}

	/**
	 * Formats with Locale.US, then handles the code like any other reply.
	 */
	protected void processUnexpectedResponse(final GisMessage gis) {
		final String message = String.format(
				Locale.US,
				"Unexpected GIS messageType:%d responseCode:%d after posting credentials",
				gis.getMessageType(), gis.getResponseCode());

		AppLogger.i(logTag, message);
		super.addLeafAccumulator(new LeafAccumulator("DiagMessage", message));
		processAuthResponse(gis);
	}

	public void reset() {
		this.retryPolicy.reset();
		redirectCount = 0;
		pollURL = "";
		this.polling = false;
	}

	protected void startAuthentication() {

		LoginPayload gisLoginData = (LoginPayload) this.getPayload();

		if (gisLoginData == null) {
			AppLogger.e(logTag, "GIS failure, unexpected information during authentication.");
			notifyAuthFailure(17001);

		} else if (StringUtils.isNullOrEmpty(gisLoginData.getLoginURL())) {
			AppLogger.logDiagInfoEx(logTag, "LoginUrl is null/empty, so aborting login attempt");
			super.addLeafAccumulator(new LeafAccumulator("LoginURL", "empty"));
			notifyAuthFailure(17300);

		} else {

			// all important details are in the payload
			String loginURL = gisLoginData.getLoginURL().trim();

			if (loginURL.toLowerCase(Locale.US).startsWith("https://")) {
				String username = gisLoginData.getUsername();
				String password = gisLoginData.getPassword();
				final String originatingServer = gisLoginData
						.getOriginatingServer();

				retryPolicy.setRetryEnabled(gisLoginData.getAuthRetry());

				AppLogger.i(logTag, "Logging in with NAI = ", username);
				postUserdata(originatingServer, loginURL, username, password);
				// Starts the retry timer once the post is issued; on the retry, retryCount is
				// already 1, so the timer is not restarted.
				retryPolicy.onUserDataPosted();

			} else {
				// disallowed protocol
				AppLogger.logDiagInfoEx(logTag, "Non-https protocol being used, aborting login attempt");
				notifyAuthFailure(17503);
			}
		}
	}

}
