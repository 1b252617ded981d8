/*
 * Click handler for a certificate dialog that passes its activity to the certificate manager
 * singleton. The button index is not checked, so any button using this listener installs.
 */
package za.velretro.com.Ui;

import android.content.DialogInterface;

import za.velretro.com.cert.CertManager;

/**
 * OK installs the pending certificates; the dialog then closes.
 */
final class CertificateDialogListener implements DialogInterface.OnClickListener {
	final CertificateActivity activity;
	
	CertificateDialogListener(CertificateActivity owner) {
		super();
		
		activity = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialogInterface, int n) {
		CertManager.getInstance().installCerts(activity);
	}
}
