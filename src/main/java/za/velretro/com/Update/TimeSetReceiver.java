/*
 * Broadcast receiver that reacts to a change of the system time by posting a message to
 * ProvisionManager's retry handler. The work runs while holding the manager's monitor, so it
 * cannot interleave with other code synchronized on the manager.
 */
package za.velretro.com.Update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import za.velretro.com.Util.AppLogger;

final class TimeSetReceiver extends BroadcastReceiver
{
  final TimeSetReceiverRegistrar registrar;

  TimeSetReceiver(TimeSetReceiverRegistrar paramTimeSetReceiverRegistrar)
  {
    this.registrar = paramTimeSetReceiverRegistrar;
  }

  public final void onReceive(Context paramContext, Intent paramIntent)
  {
    synchronized (this.registrar.manager)
    {
      String str = paramIntent.getAction();
      // Every received action is logged, but only TIME_SET is acted on.
      AppLogger.i("OM.ProvisionManager","Received intent: " + str);
      if (str.equals("android.intent.action.TIME_SET"))
      {
        AppLogger.i("OM.ProvisionManager","Update State: " + this.registrar.manager.stateMachine.toString());
        // The message carries what 2 and the Integer 0 as obj; the retry handler decides how these
        // are used.
        Message localMessage = Message.obtain(this.registrar.manager.retryHandler, 2, Integer.valueOf(0));
        this.registrar.manager.retryHandler.sendMessage(localMessage);
        return;
      }
    }
  }
}
