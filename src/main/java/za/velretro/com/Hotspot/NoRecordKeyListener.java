/*
 * No-record dialog key handler: Search (84) is consumed quietly, Back (4) is consumed and posts
 * the BACKKEY_PRESSED ordinal, and other keys return false so the dialog handles them.
 */
package za.velretro.com.Hotspot;

import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;

final class NoRecordKeyListener implements DialogInterface.OnKeyListener
{

  final Handler handler;

  NoRecordKeyListener(Handler handler)
  {
    this.handler = handler;
  }

  @Override
  public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
  {
    boolean rc;
    if (rc = keyCode == 84)
    {
      // consumed
    }
    else if (rc = keyCode == 4)
    {
      handler.sendEmptyMessage(HotspotEvent.BACKKEY_PRESSED.ordinal());
    }
    return rc;
  }
}
