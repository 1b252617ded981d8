/*
 * Newer welcome screen with four actions: activate by code, activate by email, activate later from
 * a bundled profile, and open the privacy policy. A WelcomeState field records which alert is on
 * screen, and onClickOk uses it to decide what the shared OK button does. The email path runs an
 * AmIOnTester connection test whose result is forwarded as message 1 or 2 to a WelcomeExHandler;
 * provisioning results arrive in onProvisionCallback, which opens the dashboard on success or
 * shows a corrupt-package alert.
 */
package za.velretro.com.Ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import za.velretro.com.R;
import za.velretro.com.Ui.dialog.DialogHelper;
import za.velretro.com.Ui.dialog.MessageLevel;
import za.velretro.com.Ui.dialog.OkListener;
import za.velretro.com.Ui.roboto.RobotoButtonView;
import za.velretro.com.Ui.view.ActionBarView;
import za.velretro.com.Ui.view.ProgressSpinnerDialog;
import za.velretro.com.Update.ActivationStatus;
import za.velretro.com.Update.ProvisionManager;
import za.velretro.com.Update.ProvisionState;
import za.velretro.com.Update.ProvisionStatus;
import za.velretro.com.Util.AmIOnCallback;
import za.velretro.com.Util.AmIOnResult;
import za.velretro.com.Util.AmIOnTester;
import za.velretro.com.Util.App;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.SafeThread;
import za.velretro.com.config.ConfigManager;
import za.velretro.com.conn.mds.MdsUtil;
import za.velretro.com.conn.wlan.WifiUtil;
import za.velretro.com.events.OMProvisionEvent;

/**
 * Acts as its own click listener, as OkListener through onClickOk and as AmIOnCallback, so button
 * presses, alert OK presses and connection test results all arrive on this activity.
 */
public class WelcomeActivityEx extends BaseActivity implements
	View.OnClickListener, OkListener, AmIOnCallback {

    private Button activateCodeButton;
    private RobotoButtonView activateEmailButton;
    private RobotoButtonView privacyPolicyButton;
    private RobotoButtonView activateLaterButton;

    private DialogHelper alertManager;
    ProgressSpinnerDialog progressDialog;

    /**
     * Set just before each alert is shown and read by onClickOk, so it must be updated before an
     * alert appears; while still null, a switch on it in onClickOk would throw
     * NullPointerException.
     */
    private WelcomeState state;

    private AmIOnTester connectionTester;
    /**
     * Receives the connection test outcome as empty messages, 1 for connected and 2 for anything
     * else.
     */
    private WelcomeExHandler welcomeHandler;

    /**
     * NO_INTERNET makes onClickOk do nothing, so closing this alert leaves the user on the welcome
     * screen.
     */
    final void showNoInternetAlert() {
	state = WelcomeState.NO_INTERNET;
	String title = getString(R.string.client_conn_error);
	String message = getString(R.string.conn_error_msg);
	alertManager.showOkAlert(title, message, true, MessageLevel.ERROR);
    }

    /**
     * Opens the activation server page in the in-app browser.
     */
    static void openActivationBrowser(WelcomeActivityEx activity) {
	// The activation server URL from ConfigManager travels as the ACTIVATION_URL extra; CLEAR_TOP
	// closes screens above an existing browser screen instead of stacking a new one.
	Intent intent = new Intent(activity, ActivationBrowser.class);
	intent.putExtra("ACTIVATION_URL",
		ConfigManager.getInstance(activity.getApplicationContext()).getActivationServerURL());
	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {

	boolean isConnected;
	// Connected means either MdsUtil or WifiUtil reports a connection; the result is computed for
	// every click but only the email button consults it.
	if (!MdsUtil.isMdsConnected() && !WifiUtil.isConnected()) {
	    isConnected = false;
	} else {
	    isConnected = true;
	    AppLogger.i("OM.WelcomeActivityEx", "connected!");
	}

	if (v.equals(activateCodeButton)) {
	    AppLogger.ui("OM.WelcomeActivityEx", "activate");
	    if (App.isBranded()) {
		Intent activityIntent = new Intent(this, ActivationActivity.class);
		activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(activityIntent);
	    } else {
		Intent activityIntent = new Intent(this,
			ActivationCodeVerificationActivity.class);
		activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(activityIntent);
	    }
	} else if (v.equals(activateLaterButton)) {
	    AppLogger.ui("OM.WelcomeActivityEx", "activate later");

	    ProvisionManager provManager = ProvisionManager
		    .getInstance(getApplicationContext());

	    ProvisionStatus status = provManager.getLastProvisionStatus();

	    // If provisioning is already underway, state becomes LOADING, which falls to onClickOk's
	    // default branch, so OK then finishes this screen and moves the task to the background.
	    if (status == ProvisionStatus.STATUS_PROVISION_IN_PROGRESS
		    || status == ProvisionStatus.STATUS_CONFIGURATION_IN_PROGRESS) {
		AppLogger.i("OM.WelcomeActivityEx", "Provisioning operation is in progress");
		state = WelcomeState.LOADING;
		String title = getString(R.string.client_configure_msg);
		String message = getString(R.string.client_configure_state);
		alertManager.showOkAlert(title, message, false, MessageLevel.INFO);
	    } else {
		// DEFAULT_ACTIVATE makes OK start loading the bundle in onClickOk.
		state = WelcomeState.DEFAULT_ACTIVATE;
		String title = getString(R.string.app_name);
		String message = String.format(getResources().getString(
			R.string.activation_notification),
			getResources().getString(R.string.app_name));
		alertManager.showOkAlert(title, message, false, MessageLevel.INFO);
	    }
	} else if (v.equals(activateEmailButton)) {
	    // Without a local connection no network test runs; otherwise the spinner is shown and
	    // AmIOnTester checks the connection, passing 2.
	    if (!isConnected) {
		showNoInternetAlert();
	    } else {
		progressDialog.show();
		// Registering before testConnection lets the result reach onTestAmIOnCallback, which
		// unregisters again after each result.
		connectionTester.registerCallback(this);
		connectionTester.testConnection(getApplicationContext(), 2);
	    }
	} else if (v.equals(privacyPolicyButton)) {
	    // If no app can handle ACTION_VIEW for this URL, startActivity throws
	    // ActivityNotFoundException.
	    String url = getResources().getString(R.string.privacy_policy_link_url);
	    Intent i = new Intent(Intent.ACTION_VIEW);
	    i.setData(Uri.parse(url));
	    startActivity(i);
	}
    }

    @Override
    public void onClickOk() {

	// Branches on the alert last shown: NO_INTERNET just lets it close, DEFAULT_ACTIVATE loads the
	// bundle, and every other state, LOADING and INVALID_PACKAGE included, finishes the screen and
	// backgrounds the task.
	switch (state) {
	    case NO_INTERNET:
		break;
	    case DEFAULT_ACTIVATE:

		String title = getString(R.string.client_configure_state);
		String message = getString(R.string.client_configure_msg);
		// The progress alert is shown before the load thread starts, so it is up while
		// WelcomeLoadBundleTask runs.
		alertManager.showProgressMessage(title, message, false);

		// Loading runs on a SafeThread named OM.loadBundle, off the UI thread.
		new SafeThread(new WelcomeLoadBundleTask(this), "OM.loadBundle").start();

		break;
	    default:
		finish();
		moveTaskToBack(true);
		break;
	}

    }

    @Override
    protected void onCreate(Bundle arg0) {
	super.onCreate(arg0);
	setContentView(R.layout.welcome_ex_activity);
	// DialogHelper is built on the support fragment manager right after the layout, before any
	// click can show an alert.
	alertManager = new DialogHelper(getSupportFragmentManager());

	actionBar = (ActionBarView) findViewById(R.id.action_bar);

	activateCodeButton = (RobotoButtonView) findViewById(R.id.btn_activateCode);
	activateLaterButton = (RobotoButtonView) findViewById(R.id.btn_activate_later);
	activateEmailButton = (RobotoButtonView) findViewById(R.id.btn_activateEmail);

	privacyPolicyButton = (RobotoButtonView) findViewById(R.id.btn_privacyPolicy);

	activateCodeButton.setOnClickListener(this);
	activateEmailButton.setOnClickListener(this);
	activateLaterButton.setOnClickListener(this);
	privacyPolicyButton.setOnClickListener(this);

	actionBar.showSettingsMenu(true);

	welcomeHandler = new WelcomeExHandler(this, (byte) 0);
	// One tester instance is reused for every email click; each test registers this activity again
	// before it runs.
	connectionTester = new AmIOnTester();
	progressDialog = new ProgressSpinnerDialog(this);
    }

    /**
     * On back, minimize the app instead of finishing it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	if (keyCode == KeyEvent.KEYCODE_BACK) {
	    // Back sends the whole task to the background; the result is only logged and the key still
	    // reaches the superclass.
	    final boolean result = moveTaskToBack(true);
	    AppLogger.i("OM.WelcomeActivityEx", "moveTaskToBack returned " + result);
	}
	return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
	super.onPause();

    }

    @Override
    protected void onResume() {
	super.onResume();
    }
    
    @Override
    public void onProvisionCallback(OMProvisionEvent event) {
	// This local state shadows the WelcomeState field, which is why the field is written as
	// this.state below.
	ProvisionState state = event.getOperationState();
	ActivationStatus result = event.getResult();

	// Only a PROVISION_COMPLETED event changes this screen; events in other states go straight to
	// the superclass.
	if (state == ProvisionState.PROVISION_COMPLETED) {

	    switch (result) {
		case SUCCESS:
		    // Finishing before starting the dashboard keeps this screen out of the back stack.
		    finish();
		    Intent intent = new Intent(getApplicationContext(),
			    MainDashboardActivity.class);
		    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    startActivity(intent);
		    break;
		case ACCURIS_REGISTRATION_SUCCESSFUL:
		    break;
		default:
		    // Any result not handled above sets INVALID_PACKAGE, so OK on the following alert
		    // finishes this screen through onClickOk's default branch.
		    this.state = WelcomeState.INVALID_PACKAGE;
		    String title = getString(R.string.default_activation_err_title);
		    String message = String.format(
			    getString(R.string.client_package_corrupt),
			    getString(R.string.app_name));
		    alertManager.showOkAlert(title, message, false, MessageLevel.ERROR);
		    break;
	    }
	}
	// The superclass receives every event after the handling above, whatever its state.
	super.onProvisionCallback(event);
    }

    @Override
    public void onTestAmIOnCallback(AmIOnResult result, int count) {
	// Results are posted to the handler as empty messages: 1 for CONNECTED, 2 for any other
	// result.
	if (result == AmIOnResult.CONNECTED) {
	    welcomeHandler.sendEmptyMessage(1);
	} else {
	    welcomeHandler.sendEmptyMessage(2);
	}

	// Unregistering after each result means the next email click must register again, which
	// onClick does before each test.
	connectionTester.unregistercallback();
    }
}
