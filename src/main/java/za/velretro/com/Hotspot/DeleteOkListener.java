/*
 * Delete dialog OK handler: posts the DELETE_OK ordinal as an empty message to the handler passed
 * in by displayDeleteWarningDialog's caller.
 */
package za.velretro.com.Hotspot;

import android.content.DialogInterface;
import android.os.Handler;

final class DeleteOkListener implements DialogInterface.OnClickListener
{
  DeleteOkListener(Handler handler)
  {
    this.handler = handler;
  }
  @Override
  final public void onClick(DialogInterface dialog, int which)
  {
    handler.sendEmptyMessage(HotspotEvent.DELETE_OK.ordinal());
  }
  final Handler handler;
}
