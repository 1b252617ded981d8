/*
 * OK handler that does nothing itself; the click only closes the no-record dialog.
 */
package za.velretro.com.Hotspot;

import android.content.DialogInterface;

final class NoRecordOkListener implements DialogInterface.OnClickListener
{

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
  }

  NoRecordOkListener()
  {
  }
}
