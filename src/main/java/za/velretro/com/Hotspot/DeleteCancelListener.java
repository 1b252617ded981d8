/*
 * Cancel handler that does nothing; the AlertDialog closes itself after the click.
 */
package za.velretro.com.Hotspot;

import android.content.DialogInterface;

final class DeleteCancelListener implements DialogInterface.OnClickListener
{
  @Override
  final public void onClick(DialogInterface dialog, int which)
  {
  }
}
