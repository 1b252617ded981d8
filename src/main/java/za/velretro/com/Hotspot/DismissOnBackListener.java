/*
 * Key listener on the geocoding progress dialog: the search key is consumed and ignored, the back
 * key closes the progress dialog and cancels the timeout, and other keys pass through.
 */
package za.velretro.com.Hotspot;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DismissOnBackListener implements DialogInterface.OnKeyListener 
{
	final HotspotGeocoder geocoder;
	
	DismissOnBackListener(HotspotGeocoder hotspotGeocoder) 
	{
		this.geocoder = hotspotGeocoder;
	}
	
	@Override
	public final boolean onKey(DialogInterface dialog, int keyCodeInt, KeyEvent event) 
	{
		switch (keyCodeInt) 
		{
		case 84:
			return true;
		case 4:
			geocoder.dismissGeocodingProgressBar();
			return true;
		default:
			return false;
		}
	}
}
