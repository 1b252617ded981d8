/*
 * First-run welcome screen that offers to activate now or to activate later from a bundled
 * profile. Activate opens the activation screen; activate later first checks ProvisionManager for
 * a provisioning or configuration already in progress and otherwise asks for confirmation through
 * a DialogController. Confirming starts a DatabaseTask with the ProvisionManager, and its result
 * arrives in onTaskComplete, which either moves on to the main dashboard or shows a
 * corrupt-package alert. activationDialog is shared across these calls and is cleared on pause and
 * on completion.
 */
package za.velretro.com.Ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import za.velretro.com.R;
import za.velretro.com.Ui.view.ActionBarView;
import za.velretro.com.Update.ProvisionManager;
import za.velretro.com.Update.ProvisionStatus;
import za.velretro.com.Update.ProvisionUtil;
import za.velretro.com.config.ApplicationPrefs;
import za.velretro.com.Util.AppLogger;

/**
 * Serves as its own click listener, as the DialogCallback for the confirmation dialog and as the
 * TaskCallback for the database task.
 */
public class WelcomeActivity extends BaseActivity implements View.OnClickListener,
		DialogCallback, TaskCallback {

	private Button activateButton;
	private Button activateLaterButton;

	private TextView welcomeMessageView;
	private TextView activateLaterTextView;

	/**
	 * Created when activate later asks for confirmation, and set back to null on pause and when
	 * the task completes.
	 */
	DialogController activationDialog;
	
	private TextView urlTextView;
	/**
	 * Assigned only when the help link is shown; otherwise it stays null.
	 */
	String activationHelpUrl;

	@Override
	public void onClick(View view) {

		// Views are compared with equals because one listener serves both buttons.
		if (view.equals(activateButton)) {
			AppLogger.ui("OM.WelcomeActivity", "activate");
			Intent activityIntent = new Intent(this, ActivationActivity.class);
			startActivity(activityIntent);

		} else if (view.equals(activateLaterButton)) {
			AppLogger.ui("OM.WelcomeActivity", "activate later");

			ProvisionManager provManager = ProvisionManager
					.getInstance(getApplicationContext());

			ProvisionStatus status = provManager.getLastProvisionStatus();

			// While provisioning or configuration is already running, no second load is started;
			// this alert's OK button goes to WelcomeCloseClickListener instead.
			if (status == ProvisionStatus.STATUS_PROVISION_IN_PROGRESS
					|| status == ProvisionStatus.STATUS_CONFIGURATION_IN_PROGRESS) {
				AppLogger
						.i("OM.WelcomeActivity", "Provisioning operation is in progress");
				new AlertDialog.Builder(this)
						.setMessage(R.string.client_configure_msg)
						.setTitle(
								getResources().getString(
										R.string.client_configure_state))
						.setPositiveButton(android.R.string.ok,
								new WelcomeCloseClickListener(this)).show();
			} else {
				// The activity implements DialogCallback, so onClickOk and onClickCancel below
				// handle this dialog's answer.
				activationDialog = new DialogController(this, this);
				// The message is the activation notification format with the app name put into its
				// placeholder; the final true is passed through to showAlertDialog.
				activationDialog
						.showAlertDialog(
								getString(R.string.app_name),
								String.format(getResources().getString(
										R.string.activation_notification),
										getResources().getString(
												R.string.app_name)), true);
			}
		}
	}

	@Override
	public void onClickCancel() {
		// Closes the confirmation without starting any provisioning.
		activationDialog.dismiss();
	}

	@Override
	public void onClickOk() {
		ProvisionManager provManager = ProvisionManager
				.getInstance(getApplicationContext());

		// The same dialog switches to a progress message, so it stays up until onTaskComplete or
		// onPause dismisses it.
		activationDialog.showProgressMessage(
				getString(R.string.client_configure_state),
				getString(R.string.client_configure_msg));
		// The activity is handed to the task as its TaskCallback; onTaskComplete(Object) below
		// casts the result to Boolean.
		new DatabaseTask(this).execute(provManager);
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		
		// The package name is lowercased before comparing, so the match ignores case; only a match
		// allows the help link below.
		boolean isOpenMobileApp = false;
		if (getPackageName().toLowerCase().equals("com.ipass.openmobile")){
			isOpenMobileApp = true;
			AppLogger.i("OM.WelcomeActivity", "is an acme client app");
		}
		
		setContentView(R.layout.welcome_activity);
		
		final TextView activateTextView = (TextView) findViewById(R.id.activateText);
		urlTextView = (TextView) findViewById(R.id.urlText);
		
		// The help link needs both the package match and the enable_activation_help_link flag;
		// otherwise the plain activation message is shown and the link view is set to GONE so it
		// takes no space.
		if (isOpenMobileApp && 
				getApplicationContext().getResources().getBoolean(R.bool.enable_activation_help_link)){
		activationHelpUrl = getApplicationContext().getResources().getString(R.string.activation_help_link_url);
		urlTextView.setOnClickListener(new WelcomeLinkClickListener(this));
		}else {
			activateTextView.setText(R.string.activate_account_message);
			urlTextView.setVisibility(View.GONE);
		}

		// actionBar is inherited from BaseActivity.
		actionBar = (ActionBarView) findViewById(R.id.action_bar);
		activateButton = (Button) findViewById(R.id.activateLabel);
		activateLaterButton = (Button) findViewById(R.id.activateLaterLabel);
		welcomeMessageView = (TextView) findViewById(R.id.welcome_message);
		activateLaterTextView = (TextView) findViewById(R.id.activateLaterText);

		Boolean nonEmptyProfilePresent = ProvisionUtil
				.isNonEmptyProfilePresent(getApplicationContext());
		// "Activate later" loads the bundled profile; with no default bundle and no non-empty
		// profile there is none, so the button, its divider and its text are removed from the
		// layout.
		activateLaterButton.setOnClickListener(this);
		// Each view is removed through its own parent, since the button, divider and text need not
		// share one ViewGroup.
		if (!ApplicationPrefs.getInstance(this).isDefaultBundle() && !nonEmptyProfilePresent) {
			AppLogger.i("OM.WelcomeActivity", "Default view not shown");
			ViewGroup parent = (ViewGroup) activateLaterButton.getParent();
			parent.removeView(activateLaterButton);

			ImageView divider = (ImageView) findViewById(R.id.divider_line);
			parent = (ViewGroup) divider.getParent();
			parent.removeView(divider);

			TextView activateLaterText = (TextView) findViewById(R.id.activateLaterText);
			parent = (ViewGroup) activateLaterText.getParent();
			parent.removeView(activateLaterText);
		}

		activateButton.setOnClickListener(this);

		// The settings menu is not offered on this screen.
		actionBar.showSettingsMenu(false);

		TextView welcomeTitle = (TextView) findViewById(R.id.welcome_title);
		// Title, welcome message and activate-later text are all format strings whose placeholder
		// receives the app name.
		welcomeTitle.setText(String.format(getResources().getString(
				R.string.welcome_title), getResources().getString(
				R.string.app_name)));

		String welcomeStr = String.format(getResources().getString(
				R.string.welcome_message), getResources().getString(
				R.string.app_name));

		welcomeMessageView.setText(welcomeStr);

		String insertBundleStr = String.format(getResources().getString(
				R.string.activate_later_message), getResources().getString(
				R.string.app_name));

		// The text is set even when the view was removed above; a detached view is simply not
		// displayed.
		activateLaterTextView.setText(insertBundleStr);
	}

	/**
	 * On back, minimize the app instead of finishing it.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// moveTaskToBack(true) sends the whole task to the background even when this is not
			// the root activity; its result is only logged.
			final boolean result = moveTaskToBack(true);
			AppLogger.i("OM.WelcomeActivity", "moveTaskToBack returned " + result);
		}
		// Every key, back included, is still passed on to the superclass.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismissed and dropped on pause, so an onTaskComplete arriving later finds it null and
		// skips the dismiss.
		if (activationDialog != null) {
			activationDialog.dismiss();
			activationDialog = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Handles the DatabaseTask result: true finishes this screen and opens the main dashboard,
	 * false shows an alert built from client_package_corrupt. A null status would throw when
	 * unboxed at the if.
	 */
	public void onTaskComplete(Boolean status) {

		if (activationDialog != null) {
			activationDialog.dismiss();
			activationDialog = null;
		}

		if (status) {
			// Finishing first removes the welcome screen from the back stack, so back from the
			// dashboard does not return here.
			finish();
			Intent intent = new Intent(getApplicationContext(),
					MainDashboardActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else {
			String msg = String.format(getResources().getString(
					R.string.client_package_corrupt),
					getResources().getString(R.string.app_name));

			// The alert's OK button is handled by WelcomeCancelClickListener.
			new AlertDialog.Builder(this)
					.setMessage(msg)
					.setTitle(
							getResources().getString(
									R.string.default_activation_err_title))
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(android.R.string.ok,
							new WelcomeCancelClickListener(this)).show();
		}

	}

	@Override
	public void onTaskComplete(Object data) {
		// Bridges the generic TaskCallback signature to the Boolean overload; a non-Boolean result
		// would throw ClassCastException here.
		this.onTaskComplete((Boolean) data);
	}
}
