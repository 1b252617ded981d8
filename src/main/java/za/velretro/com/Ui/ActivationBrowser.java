/*
 * Hosts a JavaScript-enabled WebView that carries out device activation. It posts form-encoded
 * device data (locale, platform, build strings, public key, device id, manufacturer, model) to an
 * activation page, taken either from an ACTIVATION_URL extra in onCreate or, for a "clientx" deep
 * link, to the configured dynamic code validation URL with the activation code appended. Pages
 * report back through ActivationWebViewClient and ActivationJavaScriptInterface, which decrypts
 * the returned data, hands it to ProvisionManager and may set waitingForProvision. onResume then
 * polls the last provision status to show progress or errors or to close, while
 * onProvisionCallback reacts to completion events; an activated state of 2 closes the browser.
 */
package za.velretro.com.Ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cytaren.proguard.NonObfuscateable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import org.apache.http.util.EncodingUtils;

import za.velretro.com.R;
import za.velretro.com.Ui.dialog.ActivationDialogHelper;
import za.velretro.com.Ui.dialog.OkListener;
import za.velretro.com.Ui.view.ActionBarView;
import za.velretro.com.Update.ActivationStatus;
import za.velretro.com.Update.ProvisionManager;
import za.velretro.com.Update.ProvisionState;
import za.velretro.com.Update.ProvisionStatus;
import za.velretro.com.Util.App;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.CryptoUtils;
import za.velretro.com.Util.DeviceIdentity;
import za.velretro.com.Util.StringUtils;
import za.velretro.com.config.ApplicationPrefs;
import za.velretro.com.config.ConfigManager;
import za.velretro.com.events.OMProvisionEvent;

/**
 * Activity for activation purpose. It loads a web page and waits for the
 * encrypted activation data returned by it.
 * If this activation browser is launched from a deep link, then upon successful activation
 * the main dashboard is launched.
 */
public class ActivationBrowser extends BaseActivity implements NonObfuscateable, OkListener {
	static final String TAG = "OM.ActivationBrowser";
	/**
	 * Extra key read in onCreate; the URL it carries is posted to only when isTrustedActivationUrl
	 * accepts it.
	 */
	public static final String ACTIVATION_URL = "ACTIVATION_URL";
	private LinearLayout parentLayout;
	/**
	 * webView and progressBar are package-private so ActivationWebViewClient can hide the bar and
	 * inject script after each page load.
	 */
	WebView webView;
	ProgressBar progressBar;

	/**
	 * Both fields are written by ActivationJavaScriptInterface; while the flag is true, onResume
	 * polls the provisioning status until success, an error or activation.
	 */
	ActivationDialogHelper provisionScreen;
	boolean waitingForProvision;
	/**
	 * Set only on the deep link path, so onProvisionCallback opens the dashboard after success
	 * only for activations started from a link.
	 */
	private boolean launchDashboardOnSuccess;

	/**
	 * Generates the post data with the activation code appended.
	 */
	private static String getActivationCodePostData(String activationcode, String lang, String platform, String targetclass, String productname, String productversion, String key, String deviceid, String manufacturer, String model) throws UnsupportedEncodingException {
		// Reuses the common body and adds the code as the last field, e.g. an activation code
		// "AB12" gives "...&modelId=Pixel+7&code=AB12".
		String postData = getPostData(lang,platform,targetclass,productname,productversion,key,deviceid,manufacturer, model);
		postData += ("&code=" + URLEncoder.encode(activationcode, "UTF-8"));
		return postData;
	}

	/**
	 * Generates the post data.
	 * Same as {@link #getActivationCodePostData} except it does not take the activation code.
	 */
	private static String getPostData(String lang, String platform, String targetclass, String productname, String productversion, String key, String deviceid, String manufacturer, String model) throws UnsupportedEncodingException {
		// Builds the form body in a fixed field order: lang, targetplatform, targetclass,
		// productname, productversion, key, guid, manufacturer, modelId. Every value is
		// URL-encoded as UTF-8, so spaces become "+" (model "Pixel 7" gives "modelId=Pixel+7");
		// callers must pass non-null values, because URLEncoder.encode throws on null.
		StringBuffer sb = new StringBuffer();

		AppLogger.i(TAG, "lang: " + lang);
		lang = URLEncoder.encode(lang, "UTF-8");
		platform = URLEncoder.encode(platform, "UTF-8");
		targetclass = URLEncoder.encode(targetclass, "UTF-8");
		productname = URLEncoder.encode(productname, "UTF-8");
		productversion = URLEncoder.encode(productversion, "UTF-8");
		manufacturer = URLEncoder.encode(manufacturer, "UTF-8");
		model = URLEncoder.encode(model, "UTF-8");
		// With no key passed, the crypto helper is initialised first and its public key is used,
		// so the key field is filled either way.
		if (StringUtils.isNullOrEmpty(key)) {
				CryptoUtils.init();
				key = CryptoUtils.getPublicKey();
		}
		key = URLEncoder.encode(key, "UTF-8");
		deviceid = URLEncoder.encode(deviceid, "UTF-8");

		sb.append("lang=" + lang);
		sb.append("&targetplatform=" + platform);
		sb.append("&targetclass=" + targetclass);
		sb.append("&productname=" + productname);
		sb.append("&productversion=" + productversion);
		sb.append("&key=" + key);
		sb.append("&guid=" + deviceid);
		sb.append("&manufacturer=" + manufacturer);
		sb.append("&modelId=" + model);

		return sb.toString();    
	}

	private void launchStartActivity() {
		Intent launchIntent = new Intent(this, StartActivity.class);
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		launchIntent.putExtra("RETURN_TO_PREV_ACTIVITY", true);
		startActivity(launchIntent);
	}

	/**
	 * we need to accept the term and conditions on launch and
	 * not every time we come here.
	 */
	private boolean needTermsAndConditionsAcceptance() {
		// True only while App reports a first launch; onResume then routes a deep link to
		// StartActivity and keeps the intent, so the link can be handled on a later resume.
		return App.isFirstLaunch();
	}

	/**
	 * Launches the main dashboard
	 */
	private void launchMainDashboard() {
		Intent activateIntent = new Intent(getApplicationContext(), MainDashboardActivity.class);
		// Called right after finish() in onProvisionCallback, so the dashboard takes the place of
		// this browser.
		activateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(activateIntent);
	}

	/**
	 * Handles the received intent data, i.e. post activation code
	 * @param uri
	 */
	private void handleIntentData(Uri uri) {
		String scheme = StringUtils.null2Empty(uri.getScheme());
		if(scheme.equalsIgnoreCase("clientx")) {
			String activationCode = uri.getQueryParameter("code");
			if(!StringUtils.isNullOrEmpty(activationCode)) {
				// Set before posting so the later success callback knows to open the dashboard.
				launchDashboardOnSuccess = true;
				postActivationCode(activationCode);
			} else {
				AppLogger.e(TAG, "Empty or null activation code");
			}
		} else {
			AppLogger.e(TAG, "Invalid URI scheme: ", scheme);
		}
	}

	private void postActivationCode(String activationCode) {
		String activationCodeUrl = null;
		// The bar stays visible until ActivationWebViewClient hides it when the page finishes.
		if(progressBar.getVisibility() != View.VISIBLE) {
			progressBar.setVisibility(View.VISIBLE);
		}

		// The key is read directly here; if it is empty, getPostData still initialises the helper
		// and fetches one.
		String key = CryptoUtils.getPublicKey();
		String targetClass = getString(R.string.target_class);
		String util = getString(R.string.entity_name);
		String ipassInternalVersion = getString(R.string.ipass_internal_version_number);
		String locale = Locale.getDefault().toString();
		String deviceId = DeviceIdentity.getSecuredDeviceId(getApplicationContext());
		String manufacturer = StringUtils.XmlEscape(Build.MANUFACTURER);
		String model = StringUtils.XmlEscape(Build.MODEL);
		AppLogger.i(TAG, "manufacturer:", manufacturer, "model:", model);
		// If encoding fails, activationCodeUrl stays null, the check below skips the post, and the
		// progress bar stays visible.
		try {
			activationCodeUrl = getActivationCodePostData(activationCode, locale, "Android", targetClass, util, ipassInternalVersion, key, deviceId, manufacturer, model);
		} catch (UnsupportedEncodingException ex) {
			AppLogger.e(TAG, "postActivationCode: ", ex.getMessage());
		}

		if(!StringUtils.isNullOrEmpty(activationCodeUrl)) {
			// The body goes to the configured dynamic validation URL, not to any URL taken from
			// the intent.
			String dynamicValidationURL = ConfigManager.getInstance(getApplicationContext()).getDynamicCodeValidationURL();
			byte[] postData = EncodingUtils.getBytes(activationCodeUrl, "UTF-8");
			webView.postUrl(dynamicValidationURL, postData);
			AppLogger.i(TAG, "activationCodeUrl = " + dynamicValidationURL);
		}
		
	}


	@Override
    public void onClickOk() {
        // This activity is passed to ActivationDialogHelper as its listener in onCreate; pressing
        // OK in its dialogs closes the browser.
        finish();
    }

	/**
	 * Initializes the web view and posts the device data to the
	 * activation URL, if one was passed in the extras and is on the activation server.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activation_web_layout);

		actionBar = (ActionBarView)findViewById(R.id.action_bar);
		actionBar.showSettingsMenu(false);
		TextView title = (TextView) findViewById(R.id.app_name);
		title.setText(R.string.welex_text_get_started);

		parentLayout = (LinearLayout) findViewById(R.id.parent_layout);
		webView = (WebView) findViewById(R.id.activation_webview);
		progressBar  = (ProgressBar) findViewById(R.id.progress_bar);

		AppLogger.i(TAG, "adding javascriptInterface to webView");
		// The bridge is registered as HTMLOUT, matching window.HTMLOUT in the script that
		// ActivationWebViewClient injects; JavaScript must be enabled for that script to run.
		webView.addJavascriptInterface(new ActivationJavaScriptInterface(this), "HTMLOUT");
		webView.setInitialScale(0);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		// LOAD_NO_CACHE makes each load go to the network, so activation pages are not served from
		// the cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		 
		/** Used to load the given source as embedded web view */
		webView.setWebViewClient(new ActivationWebViewClient(this));

		// Shared with ActivationJavaScriptInterface through the package-private field, so dialogs
		// can be raised from the page's callback.
		provisionScreen = new ActivationDialogHelper(getSupportFragmentManager(), this);

		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			String activationUrl = extras.getString(ACTIVATION_URL);

			// The extra URL is posted to only when its host and scheme match those of the
			// configured validation URL.
			if (!StringUtils.isNullOrEmpty(activationUrl) && isTrustedActivationUrl(activationUrl))
			{
				String key = CryptoUtils.getPublicKey();
				// Starts empty, so if encoding fails an empty body is still posted to the URL.
				String postData = ""; 
				try
				{
					String targetClass = getString(R.string.target_class);
					String util = getString(R.string.entity_name);
					String ipassInternalVersion = getString(R.string.ipass_internal_version_number);
					String locale = Locale.getDefault().toString();
					String deviceId = DeviceIdentity.getSecuredDeviceId(getApplicationContext());
					String manufacturer = StringUtils.XmlEscape(Build.MANUFACTURER);
					String model = StringUtils.XmlEscape(Build.MODEL);
					AppLogger.i(TAG, "manufacturer:", manufacturer, "model:", model);                    
					postData = getPostData(locale, "Android", targetClass, util, ipassInternalVersion, key, deviceId, manufacturer, model);
				}
				catch (UnsupportedEncodingException e)
				{
					AppLogger.e(TAG, "UnsupportedEncodingException: " + e.getMessage());
				}
				byte[] data = EncodingUtils.getBytes(postData, "UTF-8");
				webView.postUrl(activationUrl, data);
				AppLogger.i(TAG, "activationUrl = " + activationUrl);
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = getIntent();
		int appState = ApplicationPrefs.getInstance(getApplicationContext()).getAppActivatedState();
		// A deep link is handled only when the client is not activated (state 2) and no
		// configuration or provisioning is in progress.
		if(intent != null){
			Uri uri = intent.getData();
			if(uri != null){
				ProvisionManager pm = ProvisionManager.getInstance(getApplicationContext());
				ProvisionStatus ps = pm.getLastProvisionStatus();
				// state 2 means the client is activated
				boolean isClientActivated = (appState == 2);
				boolean isProvisioningInProgress = ps == ProvisionStatus.STATUS_CONFIGURATION_IN_PROGRESS 
						|| ps == ProvisionStatus.STATUS_PROVISION_IN_PROGRESS;
				if(!isClientActivated && !isProvisioningInProgress){
					if(needTermsAndConditionsAcceptance()){
						launchStartActivity();
					} else{
						handleIntentData(uri);
						// Clearing the intent stops the same code being posted again on the next
						// resume; onNewIntent installs any later link.
						this.setIntent(null);
					}
				}
			}
		}

		// Checked after deep link handling, so an already activated client closes here whatever
		// link was passed.
		if (appState == 2)
		{
			waitingForProvision = false;
            AppLogger.i(TAG, "closing the browser");
			finish();
		}
		else if (waitingForProvision)
		{
			// Polls the last status. Configuration or provision in progress shows loading, accuris
			// registration shows progress with the service name, provision success closes, accuris
			// registration success keeps waiting, and any other status stops waiting and shows the
			// install error.
			ProvisionManager pm = ProvisionManager.getInstance(getApplicationContext());
			ProvisionStatus ps = pm.getLastProvisionStatus();
			AppLogger.i(TAG, "status:" + ps);

			if (ps == ProvisionStatus.STATUS_CONFIGURATION_IN_PROGRESS || ps == ProvisionStatus.STATUS_PROVISION_IN_PROGRESS)
			{
				provisionScreen.showLoadingProgress();
			}
			else if (ps == ProvisionStatus.STATUS_ACCURIS_REGISTRATION_IN_PROGRESS)
			{
				provisionScreen.accurisShowRegistrationProgress(getServiceName());
			}
			else if (ps == ProvisionStatus.STATUS_PROVISION_SUCCESSFUL)
			{
				waitingForProvision = false;
				finish();
			}	
			else if (ps == ProvisionStatus.STATUS_ACCURIS_REGISTRATION_SUCCESSFUL)
			{
				// nothing to do, keep waiting
			}
			else
			{
				// Clearing the flag shows the error once instead of on every later resume.
				waitingForProvision = false;
				provisionScreen.showInstallError();
			}
		}
	}

	private boolean isTrustedActivationUrl(String url) {
		// Compares only the host (ignoring case) and the scheme with the configured validation
		// URL; path, port and query are not checked. If no URL is configured, the parsed empty
		// string has a null host and the check returns false.
		Uri target = Uri.parse(url);
		Uri trusted = Uri.parse(StringUtils.null2Empty(ConfigManager.getInstance(getApplicationContext()).getDynamicCodeValidationURL()));
		return trusted.getHost() != null && trusted.getHost().equalsIgnoreCase(target.getHost())
				&& StringUtils.null2Empty(trusted.getScheme()).equalsIgnoreCase(target.getScheme());
	}

	private String getServiceName() {
		ProvisionManager pm = ProvisionManager.getInstance(getApplicationContext());
		return pm.accurisGetServiceName();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (webView != null) {
				if (parentLayout != null) {
					// The WebView is detached from its parent before destroy(); the surrounding
					// try keeps teardown exceptions from escaping onDestroy.
					parentLayout.removeView(webView);
				}
				webView.removeAllViews();
				webView.destroy();
			}
		} catch(Exception e) {
			AppLogger.e(TAG, "Exception: " + e.getMessage());
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (webView != null) {
			// Lets the WebView write its back and forward history into the saved bundle.
			webView.saveState(outState);
		}
	}


	@Override
	public void onProvisionCallback(OMProvisionEvent event) {
		ProvisionState state = event.getOperationState();
		ActivationStatus result = event.getResult();
		AppLogger.i(TAG, "state:", state, "result:", result);
		// Only completed events are acted on. SUCCESS finishes and, for deep link activations,
		// opens the dashboard; accuris registration success is only logged; any other result shows
		// the install error. Every event then reaches the base class.
		if (state == ProvisionState.PROVISION_COMPLETED) {
			switch (result) {
			case SUCCESS:
				AppLogger.i(TAG, "closing the browser");
				finish();
				if(launchDashboardOnSuccess){
					launchMainDashboard();
				}
				break;
			case ACCURIS_REGISTRATION_SUCCESSFUL:
				AppLogger.i(TAG, "accuris registraion successful");
				break;
			default:
				provisionScreen.showInstallError();
				break;
			}
		}
		super.onProvisionCallback(event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Replacing the intent lets the following onResume read the new link's data instead of the
		// old intent.
		super.onNewIntent(intent);
		// Called when a new intent is received while the activity is running
		// handle it here
		setIntent(intent);
	}
}
