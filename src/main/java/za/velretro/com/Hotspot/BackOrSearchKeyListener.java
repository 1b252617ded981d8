/*
 * Key listener for the no-result alert that returns true for key codes 84 (search) and 4 (back),
 * consuming them so neither key closes the alert.
 */
package za.velretro.com.Hotspot;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackOrSearchKeyListener implements DialogInterface.OnKeyListener
{
	final HotspotGeocoder geocoder;
	
	BackOrSearchKeyListener(HotspotGeocoder hotspotGeocoder) 
	{
		this.geocoder = hotspotGeocoder;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCodeInt, KeyEvent event) 
	{
		return (keyCodeInt == 84 || keyCodeInt == 4);
	}
}
