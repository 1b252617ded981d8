/*
 * Registers a TimeSetReceiver for the system TIME_SET broadcast as soon as it is constructed,
 * using the given context, and keeps the receiver in a field.
 */
package za.velretro.com.Update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

final class TimeSetReceiverRegistrar
{
  final ProvisionManager manager;
  BroadcastReceiver receiver;

  public TimeSetReceiverRegistrar(ProvisionManager paramProvisionManager, Context paramContext)
  {
    this.manager = paramProvisionManager;
    this.receiver = new TimeSetReceiver(this);
    IntentFilter localIntentFilter = new IntentFilter();
    localIntentFilter.addAction("android.intent.action.TIME_SET");
    // Registration happens in the constructor, so every new instance registers another receiver.
    paramContext.registerReceiver(this.receiver, localIntentFilter);
  }
}
