/*
 * Runs one Accuris registration on whatever thread executes it and reports back to
 * ProvisionManager. It stores the result in lastResult and clears accurisRegistering. Then,
 * holding the manager's lock, it wakes one thread waiting on that lock and sends the
 * PROVISION_COMPLETED intent with the result.
 */
package za.velretro.com.Update;

import android.content.Context;

import za.velretro.com.config.ConfigManager;

final class ProvisionRunnable
  implements Runnable
{
  final ProvisionManager manager;
  private ConfigManager config;

  public ProvisionRunnable(ProvisionManager paramProvisionManager, ConfigManager paramConfigManager)
  {
    this.manager = paramProvisionManager;
    this.config = paramConfigManager;
  }

  public final void run()
  {
    ProvisionManager localProvisionManager = this.manager;
    Context localContext = localProvisionManager.context;
    // register blocks until it finishes; lastResult is set before notify, so a woken waiter can
    // read it.
    localProvisionManager.lastResult = AccurisActivation.register(config);
    this.manager.accurisRegistering = false;
    synchronized (this.manager.lock)
    {
      this.manager.lock.notify();
      this.manager.sendProvisionIntent(ProvisionState.PROVISION_COMPLETED, this.manager.lastResult);
      return;
    }
  }
}
