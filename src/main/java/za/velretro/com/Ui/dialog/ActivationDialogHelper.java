/*
 * Turns activation and registration outcomes into dialogs. Each method loads a title and message
 * from string resources through the stored Context and fills any placeholders with String.format.
 * It then hands them to a DialogHelper show method, which first removes the dialog shown before.
 * Errors use MessageLevel.ERROR and notices use INFO; among the OK alerts, only
 * showRegistrationSuccess is cancelable.
 */
package za.velretro.com.Ui.dialog;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import za.velretro.com.R;

/**
 * Helper that shows activation and registration messages as dialogs.
 */
public final class ActivationDialogHelper extends DialogHelper {
	private Context context;

	/**
	 * The Context only supplies strings; the FragmentManager goes to DialogHelper, which shows
	 * every dialog.
	 */
	public ActivationDialogHelper(FragmentManager fragmentManager, Context activity) {
		super(fragmentManager);
		this.context = activity;
	}

	public final void accurisShowAuthorizationFailed(String failureMessage) {
		String title = context.getString(R.string.acc_activation_failed);
		String message = context.getString(R.string.acc_authorization_failed);
		// String.format fills the resource's specifiers in order; a resource with more specifiers
		// than arguments throws MissingFormatArgumentException, so each string must match its
		// argument count.
		String formattedMessage = String.format(message, failureMessage);
		showOkAlert(title, formattedMessage, false, MessageLevel.ERROR);
	}

	public final void accurisShowNoConnectionMessage(String serverTel, String urlUsed) {
		String title = context.getString(R.string.client_conn_error);
		String message = context.getString(R.string.acc_no_internet);
		// serverTel fills the first specifier and urlUsed the second, unless the resource uses
		// explicit positions.
		String formattedMessage = String.format(message, serverTel, urlUsed);
		showOkAlert(title, formattedMessage, false, MessageLevel.ERROR);
	}

	public final void accurisShowNoSimError(String sim1, String sim2) {
		String title = context.getString(R.string.acc_activation_failed);
		String message = context.getString(R.string.acc_sim_absent);
		String formattedMessage = String.format(message, sim1, sim2);
		showOkAlert(title, formattedMessage, false, MessageLevel.ERROR);
	}

	public final void accurisShowRegistrationError(String errorMessage) {
		String title = context.getString(R.string.acc_activation_failed);
		String message = context.getString(R.string.acc_registration_error);
		String formattedMessage = String.format(message, errorMessage);
		showOkAlert(title, formattedMessage, false, MessageLevel.ERROR);
	}

	/**
	 * Shows a non-cancelable spinner that stays until another call on this helper replaces it or
	 * the fragment pauses.
	 */
	public final void accurisShowRegistrationProgress(final String formattedPhoneNumber) {
		String title = context.getString(R.string.client_activation);
		String progressMessage = context.getString(R.string.acc_registration_request);
		String formattedProgressMessage = String.format(progressMessage, formattedPhoneNumber);
		this.showProgressMessage(title, formattedProgressMessage, false);
	}

	public final void accurisShowSmsFailed(String sim1, String sim2) {
		String title = context.getString(R.string.acc_activation_failed);
		String message = context.getString(R.string.acc_sms_failed);
		String formattedMessage = String.format(message, sim1, sim2);
		showOkAlert(title, formattedMessage, false, MessageLevel.ERROR);
	}

	/**
	 * The empty title fails the isNullOrEmpty check in MessageDialogFragment, so these notices
	 * show only the message and icon.
	 */
	public final void showActivateLaterMessage() {
		String message = String.format(context.getResources().getString(R.string.activation_notification),
				context.getResources().getString(R.string.app_name));
		this.showOkAlert("", message, false, MessageLevel.INFO);
	}

	public final void showAlreadyActivated() {
		String message = String.format(context.getResources().getString(R.string.client_already_activated),
				context.getResources().getString(R.string.app_name));
		this.showOkAlert("", message, false, MessageLevel.INFO);
	}

	public final void showCorruptPackage() {
		String message = String.format(context.getResources().getString(R.string.client_package_corrupt),
				context.getResources().getString(R.string.app_name));
		this.showOkAlert("", message, false, MessageLevel.ERROR);
	}

	public final void showInstallError() {
		String title = context.getString(R.string.client_install_error);
		String message = context.getString(R.string.ins_error_msg);
		this.showOkAlert(title, message, false, MessageLevel.ERROR);
	}

	/**
	 * Routed through showInvalidPinAlert, so the dialog offers try again. Here cancelable only
	 * decides whether the negative button appears, because the fragment is always made cancelable.
	 */
	public final void showInvalidEmailError(boolean cancelable) {
		String title = context.getString(R.string.client_actv_error);
		String message = context.getString(R.string.client_auth_invalid_email_error);
		this.showInvalidPinAlert(title, message, cancelable);
	}

	public final void showInvalidParamError() {
		String title = context.getString(R.string.client_actv_error);
		String message = context.getString(R.string.provision_parameters_err_msg);
		this.showOkAlert(title, message, false, MessageLevel.ERROR);
	}

	public final void showInvalidPinAlertForUrlActivation() {
		String title = context.getString(R.string.client_actv_error);
		String message = context.getString(R.string.activation_link_err_msg);
		this.showOkAlert(title, message, false, MessageLevel.ERROR);
	}

	public final void showInvalidProfilePinError(boolean cancelable) {
		String title = context.getString(R.string.client_actv_error);
		String message = context.getString(R.string.invalid_Profile_Pin);
		this.showInvalidPinAlert(title, message, cancelable);
	}

	public final void showLoadingProgress() {
		String title = context.getString(R.string.client_configure_state);
		String message = context.getString(R.string.client_configure_msg);
		this.showProgressMessage(title, message, false);
	}

	/**
	 * isLinkSms picks only the message; the title and ERROR level are the same in both cases.
	 */
	public final void showNoConnectionMessage(boolean isLinkSms) {
		String title = context.getString(R.string.client_conn_error);
		String message = isLinkSms ? context.getString(R.string.activation_link_connection_err_msg) : context
				.getString(R.string.conn_error_msg);
		this.showOkAlert(title, message, false, MessageLevel.ERROR);
	}

	/**
	 * Uses the same strings as showLoadingProgress, but shows them as an OK alert instead of a
	 * spinner.
	 */
	public final void showProvisionBusy() {
		String title = context.getString(R.string.client_configure_state);
		String message = context.getString(R.string.client_configure_msg);
		this.showOkAlert(title, message, false, MessageLevel.INFO);
	}

	public final void showProvisionProgress() {
		String title = context.getString(R.string.client_activation);
		String message = context.getString(R.string.client_auth_init_state);
		this.showProgressMessage(title, message, false);
	}

	public final void showRegistrationSuccess() {
		String title = context.getString(R.string.client_activation);
		String message = context.getString(R.string.acc_service_successful);
		this.showOkAlert(title, message, true, MessageLevel.INFO);
	}

	/**
	 * Fallback alert with fixed strings and no formatting.
	 */
	public final void showServerError() {
		this.showOkAlert(context.getString(R.string.default_activation_err_title),
				context.getString(R.string.default_activation_err_msg), false, MessageLevel.ERROR);
	}
}
