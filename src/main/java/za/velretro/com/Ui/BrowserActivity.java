/*
 * Shows the login page in a WebView with JavaScript on and a progress bar above it, and listens
 * for connection-progress events from creation until destruction. Each event goes to
 * handleProgressEvent, which maps its status to a result code and closes the screen through
 * BrowserCloseTask on the UI thread. Statuses it does not list leave the screen open. resultCode
 * is shared between the handler and the close, which receives the value current when finishBrowser
 * runs.
 */
package za.velretro.com.Ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import za.velretro.com.R;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.bus.EventCenter;
import za.velretro.com.conn.ConnectionManager;
import za.velretro.com.events.OMConnectionProgressEvent;

/**
 * In-app browser for a hotspot's captcha / login page (extras za.velretro.com.CAPTCHAURL and
 * za.velretro.com.SSID). It follows the connection attempt and closes by itself when the login is
 * through (RESULT_OK), failed (2) or the captcha failed (3); leaving it by hand disconnects, after
 * the user confirms.
 */
public class BrowserActivity extends BaseActivity {
	static final String TAG = "OM.BrowserActivity";
	/**
	 * Result codes beyond Activity's own: 2 for a failed login, 3 for a failed captcha.
	 */
	static final int RESULT_AUTH_ERROR = 2;
	static final int RESULT_CAPTCHA_FAILED = 3;

	ConnectionManager connectionManager;
	String url;
	String ssid;
	long pageLoadTime;
	View progressView;
	/**
	 * Starts as RESULT_CANCELED, so a close with no recognised outcome reports a cancel.
	 */
	int resultCode = Activity.RESULT_CANCELED;
	private BrowserConnectionProgressListener progressListener;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		url = getIntent().getStringExtra("za.velretro.com.CAPTCHAURL");
		ssid = getIntent().getStringExtra("za.velretro.com.SSID");
		setTitle(ssid);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		progressView = new ProgressBar(this);
		layout.addView(progressView);
		WebView webView = new WebView(this);
		webView.setId(R.id.help_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new PageWebViewClient(this));
		layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		setContentView(layout);

		connectionManager = ConnectionManager.getInstance(getApplicationContext());
		progressListener = new BrowserConnectionProgressListener(this, (byte) 0);
		// Paired with the unsubscribe in onDestroy; without it, the bus would keep delivering
		// events to a destroyed activity.
		EventCenter.getInstance().subscribe(OMConnectionProgressEvent.class, progressListener);
		AppLogger.i(TAG, "loading ", url);
		webView.loadUrl(url);
	}

	@Override
	protected void onDestroy() {
		EventCenter.getInstance().unsubscribe(progressListener);
		super.onDestroy();
	}

	/**
	 * Leaving the page leaves the hotspot: the user is asked first.
	 */
	@Override
	public void onBackPressed() {
		// super is not called, so Back alone never closes the screen; only the dialog's buttons
		// decide what happens.
		new AlertDialog.Builder(this)
				.setMessage(getString(R.string.browser_leave_prompt, ssid))
				.setPositiveButton(R.string.Ok, new BrowserConfirmListener(this))
				.setNegativeButton(R.string.Cancel, new BrowserCancelListener(this))
				.show();
	}

	/**
	 * Closes the browser once the connection attempt has an outcome.
	 */
	static void handleProgressEvent(BrowserActivity activity, OMConnectionProgressEvent event) {
		// The close is posted with runOnUiThread, so this method only sets resultCode and can be
		// called from any thread.
		AppLogger.i(TAG, "connection progress: ", event.getStatus());
		switch (event.getStatus()) {
		case CAPTCHA_SUCCESS:
		case LOGIN_SUCCESS:
		case CONNECTED:
			activity.resultCode = Activity.RESULT_OK;
			finishBrowser(activity);
			break;
		case LOGIN_FAILED:
			activity.resultCode = RESULT_AUTH_ERROR;
			finishBrowser(activity);
			break;
		case CAPTCHA_FAILED:
		case CAPTCHA_GATEWAY_REJECTED:
		case CAPTCHA_TIMEOUT:
		case CAPTCHA_CLOSE_LOGIN_FAILED:
			activity.resultCode = RESULT_CAPTCHA_FAILED;
			finishBrowser(activity);
			break;
		case DISCONNECTED:
		case CONNECTION_FAILED:
			// resultCode is reset to RESULT_CANCELED first, so a drop after earlier progress still
			// reports a cancel.
			finishWithResult(activity, "disconnected");
			finishBrowser(activity);
			break;
		// Other statuses, such as intermediate progress, leave the browser open.
		default:
			break;
		}
	}

	/**
	 * The browser is left without a login: its result is RESULT_CANCELED.
	 */
	static void finishWithResult(BrowserActivity activity, String reason) {
		AppLogger.i(TAG, "closing ", activity.url, " on ", reason);
		activity.resultCode = Activity.RESULT_CANCELED;
	}

	static void finishBrowser(BrowserActivity activity) {
		// The result code is read now and handed to the task, so a later change to resultCode does
		// not alter this close.
		activity.runOnUiThread(new BrowserCloseTask(activity, activity.resultCode));
	}
}
