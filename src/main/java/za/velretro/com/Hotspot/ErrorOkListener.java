/*
 * Error dialog OK handler: posts the ERROR_DIALOG_OK ordinal, an event distinct from the
 * BACKKEY_PRESSED that Back sends from the same dialog.
 */
package za.velretro.com.Hotspot;

import android.content.DialogInterface;
import android.os.Handler;

final class ErrorOkListener implements DialogInterface.OnClickListener
{
  final Handler handler;

  ErrorOkListener(Handler handler)
  {
    this.handler = handler;
  }
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    handler.sendEmptyMessage(HotspotEvent.ERROR_DIALOG_OK.ordinal());
  }
}
