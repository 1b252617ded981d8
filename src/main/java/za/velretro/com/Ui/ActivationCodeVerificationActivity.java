/*
 * Collects a typed code and routes it by its form. Blank input shows a dialog, an all-digit entry
 * is treated as a profile ID and posted as a dialog together with an ActivationCodeDismissListener
 * holding the code, and anything else becomes a clientx deep link handed to ActivationBrowser,
 * which posts it as it would a link opened from outside. launchActivationActivity opens
 * ActivationActivity with a profile ID extra, and an already activated client (state 2) closes
 * this screen on resume.
 */
package za.velretro.com.Ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import za.velretro.com.R;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.analytics.Analytics;
import za.velretro.com.config.ApplicationPrefs;
import za.velretro.com.Util.StringUtils;
import za.velretro.com.Ui.notifications.ButtonType;
import za.velretro.com.Ui.notifications.Message2;
import za.velretro.com.Ui.notifications.NotificationBuilder;
import za.velretro.com.Ui.notifications.NotificationButton;
import za.velretro.com.Ui.notifications.NotificationMode;
import za.velretro.com.Ui.notifications.NotificationsManager;
import za.velretro.com.Ui.notifications.ResourceKey;

public class ActivationCodeVerificationActivity extends BaseActivity implements View.OnClickListener {

	Button verifyButton;
	
	EditText codeInput;

	@Override
	public void onClick(View v) {
		// The analytics event is sent for every click this listener gets, before the view id is
		// checked.
		Analytics.sendEvent("ui_action", "btn_tapped", "verifyNowButton",1l);
		if (v != null) {
			if (v.getId() == R.id.btnVerifyNow) {
				
				String activationCode = codeInput.getText().toString();
				if (activationCode != null) {
					// Trimming stops surrounding spaces from letting a blank entry through or from
					// keeping a digit-only entry from matching.
					activationCode = activationCode.trim();
				}
				
				//checking if user entered null or empty
				if(StringUtils.isNullOrEmpty(activationCode)) {
					NotificationBuilder notificationBuilder = new NotificationBuilder(
							new ResourceKey("profile_ID_activation_code_blank"), NotificationMode.Dialog);
					notificationBuilder.addMessage(
							new Message2(R.string.profile_id_or_activation_code_blank)).addButton(
							new NotificationButton(ButtonType.Accept, R.string.Ok));
					NotificationsManager.getInstance().postNotification(notificationBuilder, null);
				} else {
					boolean isPrfileIdEntered = false;
					
					if(!StringUtils.isNullOrEmpty(activationCode)){
						//checking if user has entered profileID say "1000000123"
						isPrfileIdEntered = activationCode.matches("[0-9]+");
					}
					
					// String.matches needs the whole string to be digits: "1000000123" counts as a
					// profile ID, but "AB12" or "12 34" do not.
					if(isPrfileIdEntered){
						AppLogger.ui("ActivationCodeVerificationActivity", "user has entered profile id");
						NotificationBuilder notificationBuilder = new NotificationBuilder(
								new ResourceKey("profile_ID_need_more_data"), NotificationMode.Dialog);
						notificationBuilder.addMessage(
								new Message2(R.string.profile_id_require_more_info)).addButton(
										new NotificationButton(ButtonType.Accept, R.string.strContinue));
						// Unlike the activation code branch, this one stays on screen and leaves
						// the next step to the listener posted with the dialog.
						NotificationsManager.getInstance().postNotification(notificationBuilder,
								new ActivationCodeDismissListener(ActivationCodeVerificationActivity.this, 
										activationCode));
					}
					else {
						AppLogger.ui("ActivationCodeVerificationActivity", "user has entered activation code");
						/**
						 * Code to make the application behave as per deep link 
						 */
						//1. to hide keyboard
						hideKeyboard();
						
						//2. launch activation browser activity
						Intent launchIntent = new Intent(ActivationCodeVerificationActivity.this, ActivationBrowser.class);
						launchIntent.setData(Uri.parse("clientx://dyncred?code" + "=" + activationCode));
						// CLEAR_TOP reuses an ActivationBrowser already in the task and removes
						// activities above it; finish() takes this screen off the back stack.
						launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(launchIntent);
						finish();
					}
				}
			}
		}
	}

	/**
	 * Launches the activation activity with the entered profile id
	 */
	void launchActivationActivity(String profileId) {
		hideKeyboard();
		// Same pattern as the deep link branch, but the profile ID travels as the "profile_id"
		// extra to ActivationActivity.
		Intent launchIntent = new Intent(this, ActivationActivity.class);
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		launchIntent.putExtra("profile_id", profileId);
		startActivity(launchIntent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activationcode_verification_activity);		

		codeInput = (EditText) findViewById(R.id.profileid_activationcode_edit);
		verifyButton=(Button) findViewById(R.id.btnVerifyNow);
		verifyButton.setOnClickListener(this);	

	}


	@Override
	protected void onResume() {
		super.onResume();
		int appState = ApplicationPrefs.getInstance(getApplicationContext()).getAppActivatedState();
		// state 2 means the client is activated
		if(2 == appState){
			AppLogger.ui("ActivationCodeVerificationActivity", "Activated Client, calling finish from onResume");
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	final void hideKeyboard()
	{
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden only when some view has focus, since its window token is needed
		// for the call.
		if (getCurrentFocus() != null)
		{
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
