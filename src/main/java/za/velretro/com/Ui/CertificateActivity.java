package za.velretro.com.Ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import za.velretro.com.R;

/**
 * Opened from the security-update notification: tells the user that the profile brings security
 * updates (certificates) for the app; OK installs them, and the activity closes with the dialog.
 */
public class CertificateActivity extends BaseActivity implements DialogInterface.OnDismissListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// There is no other button: the user can only press OK or dismiss.
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.app_name)
				.setMessage(getString(R.string.security_updates_available, getString(R.string.entity_name)))
				.setPositiveButton(R.string.Ok, new CertificateDialogListener(this))
				.create();
		// Any way the dialog closes, by OK or by back, finishes the screen, so it never stays
		// empty.
		dialog.setOnDismissListener(this);
		dialog.show();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		finish();
	}
}
