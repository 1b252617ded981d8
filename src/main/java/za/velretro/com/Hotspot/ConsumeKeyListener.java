/*
 * Swallows Search (84) and Back (4) so neither acts on the dialog; every other key passes through.
 */
package za.velretro.com.Hotspot;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ConsumeKeyListener implements DialogInterface.OnKeyListener
{
  @Override
  public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
  {
    if (keyCode == 84)
    {
      return true;
    }
    return keyCode == 4;
  }
}
