/*
 * Key handler for the city search progress dialog: Search (key code 84) is swallowed, and Back
 * (code 4) is consumed after the CitySearcher dismisses that dialog.
 */
package za.velretro.com.Hotspot;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class CitySearchKeyListener implements DialogInterface.OnKeyListener
{
  CitySearchKeyListener(CitySearcher citySearcher)
  {
    cs = citySearcher;
  }
  @Override
  final public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
  {
    boolean rc;
    if (rc = keyCode == 84)
    {
      // consumed
    }
    else if (rc = keyCode == 4)
    {
      cs.dismissCitySearchingProgressDialog();
    }
    return rc;
  }
  final CitySearcher cs;
}
