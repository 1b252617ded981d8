/*
 * Click listener for the alert's OK button; it cancels the dialog that was clicked and does
 * nothing else.
 */
package za.velretro.com.Hotspot;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener 
{
	final HotspotGeocoder geocoder;
	
	CancelDialogListener(HotspotGeocoder hotspotGeocoder) 
	{
		this.geocoder = hotspotGeocoder;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) 
	{
		dialog.cancel();
	}
}
