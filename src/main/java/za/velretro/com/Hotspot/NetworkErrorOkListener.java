/*
 * Network error dialog OK handler: posts the same ERROR_DIALOG_OK ordinal as ErrorOkListener, so
 * the handler receives identical messages from both dialogs.
 */
package za.velretro.com.Hotspot;

import android.content.DialogInterface;
import android.os.Handler;

final class NetworkErrorOkListener implements DialogInterface.OnClickListener
{
  final Handler handler;

  NetworkErrorOkListener(Handler handler)
  {
    this.handler = handler;
  }
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    handler.sendEmptyMessage(HotspotEvent.ERROR_DIALOG_OK.ordinal());
  }
}
