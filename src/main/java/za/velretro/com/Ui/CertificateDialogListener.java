package za.velretro.com.Ui;

import android.content.DialogInterface;

/**
 * The click does nothing; it only closes the dialog.
 */
final class CertificateDialogListener implements DialogInterface.OnClickListener {
	final CertificateActivity activity;
	
	CertificateDialogListener(CertificateActivity owner) {
		super();
		
		activity = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialogInterface, int n) {
	}
}
