package za.velretro.com.Ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import za.velretro.com.R;
import za.velretro.com.Ui.dialog.ActivationDialogHelper;
import za.velretro.com.Ui.dialog.DialogActionListener;
import za.velretro.com.Ui.view.ActionBarView;
import za.velretro.com.Update.ActivationStatus;
import za.velretro.com.Update.ProvisionManager;
import za.velretro.com.Update.ProvisionState;
import za.velretro.com.Update.ProvisionStatus;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.config.ApplicationPrefs;
import za.velretro.com.dispatch.EventListener;
import za.velretro.com.dispatch.EventManager;
import za.velretro.com.dispatch.StateEvent;
import za.velretro.com.events.OMProvisionEvent;

/**
 * Activation with a profile id and its PIN: the profile is fetched from the provisioning server
 * and the screen closes once the app is activated. Extras: "profile_id" fills in the profile id;
 * "finish" (default true) false keeps the screen open on an app that is already activated, to
 * replace its profile.
 */
public class ActivationActivity extends BaseActivity implements View.OnClickListener, DialogActionListener {
	private static final String TAG = "OM.ActivationActivity";

	EditText profileIdInput;
	EditText pinInput;
	ActivationDialogHelper provisionScreen;
	private boolean finishWhenActivated;
	private EventListener finishListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activation_activity);

		actionBar = (ActionBarView) findViewById(R.id.action_bar);
		actionBar.showSettingsMenu(false);
		profileIdInput = (EditText) findViewById(R.id.activation_profile_id);
		pinInput = (EditText) findViewById(R.id.activation_pin);
		((Button) findViewById(R.id.btnActivate)).setOnClickListener(this);

		// Defaults to true, so without the extra an already activated app closes this screen.
		finishWhenActivated = getIntent().getBooleanExtra("finish", true);
		String profileId = getIntent().getStringExtra("profile_id");
		if (profileId != null) {
			profileIdInput.setText(profileId);
		}
		provisionScreen = new ActivationDialogHelper(getSupportFragmentManager(), this);

		// Provisioning completed with success: the app is activated and this screen is done.
		finishListener = new ActivationFinishSubscriber(this, StateEvent.class);
		// Attached here and detached in onDestroy, so the listener lives exactly as long as the
		// screen.
		EventManager.getInstance().attachListener(finishListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// state 2 means the client is activated
		if (finishWhenActivated && ApplicationPrefs.getInstance(getApplicationContext()).getAppActivatedState() == 2) {
			AppLogger.ui(TAG, "Activated Client, calling finish from onResume");
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Detached before super so that no event reaches a screen being destroyed.
		EventManager.getInstance().detachListener(finishListener);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Both fields are trimmed. An empty profile id shows the error without calling the server,
		// but an empty PIN is still sent.
		String profileId = profileIdInput.getText().toString().trim();
		String pin = pinInput.getText().toString().trim();
		if (profileId.length() == 0) {
			provisionScreen.showInvalidProfilePinError(false);
			return;
		}
		AppLogger.ui(TAG, "activate profile " + profileId);
		ProvisionStatus status = ProvisionManager.getInstance(getApplicationContext())
				.doProvision(profileId, pin, null, false, null, false);
		AppLogger.i(TAG, "doProvision: ", status);
		switch (status) {
		// Only an accepted request shows progress. Its outcome arrives later through
		// onProvisionCallback.
		case STATUS_PROVISION_IN_PROGRESS:
			provisionScreen.showLoadingProgress();
			break;
		case STATUS_BUSY:
			provisionScreen.showProvisionBusy();
			break;
		case STATUS_NOT_POSSIBLE:
			provisionScreen.showNoConnectionMessage(false);
			break;
		case STATUS_INVALID_PROFILE:
		// A bad profile id and a bad PIN show the same message.
		case STATUS_INVALID_PIN:
			provisionScreen.showInvalidProfilePinError(false);
			break;
		// Any other status, including one added to ProvisionStatus later, shows the install error.
		default:
			provisionScreen.showInstallError();
			break;
		}
	}

	@Override
	public void onProvisionCallback(OMProvisionEvent event) {
		ProvisionState state = event.getOperationState();
		ActivationStatus result = event.getResult();
		AppLogger.i(TAG, "state:", state, "result:", result);
		if (state == ProvisionState.DOWNLOADED_RESOURCES) {
			provisionScreen.showLoadingProgress();
		} else if (state == ProvisionState.PROVISION_COMPLETED) {
			switch (result) {
			// Success shows nothing here. Closing the screen is left to finishListener.
			case SUCCESS:
			case ACCURIS_REGISTRATION_SUCCESSFUL:
				break;
			case INVALID_PROFILEID:
			case INVALID_PIN:
				provisionScreen.showInvalidProfilePinError(false);
				break;
			case NO_INTERNET_CONNECTION:
				provisionScreen.showNoConnectionMessage(false);
				break;
			case SERVER_ERROR:
				provisionScreen.showServerError();
				break;
			default:
				provisionScreen.showInstallError();
				break;
			}
		}
		// Called last, after this screen's own handling, as BaseActivity asks.
		super.onProvisionCallback(event);
	}

	/**
	 * The PIN was refused: it is cleared for another try.
	 */
	@Override
	public void onClickTryAgain() {
		// Only the PIN is cleared. The profile id stays for the next try.
		pinInput.setText("");
		pinInput.requestFocus();
	}

	/**
	 * Not offered: the refusal is shown without the "activate later" button.
	 */
	@Override
	public void onClickActivateLater() {
	}
}
