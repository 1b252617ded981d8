package za.velretro.com.Update;

import android.os.Handler;
import android.os.Message;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.config.ApplicationPrefs;

/**
 * Handler for the periodic update check; each message is handled while holding the
 * ProvisionManager's monitor, so it never interleaves with other code that locks the same manager.
 */
final class PeriodicUpdateHandler
  extends Handler
{
  final ProvisionManager manager;
  
  private PeriodicUpdateHandler(ProvisionManager paramProvisionManager)
  {
    this.manager = paramProvisionManager;
  }
  
  /**
   * The byte argument is ignored; it only gives package code a non-private way to build the
   * handler.
   */
  PeriodicUpdateHandler(ProvisionManager paramProvisionManager, byte paramByte)
  {
    this(paramProvisionManager);
  }
  
  @Override
  public final void handleMessage(Message paramMessage)
  {
    synchronized (this.manager)
    {
      super.handleMessage(paramMessage);
      switch (paramMessage.what)
      {
      case 2: 
        AppLogger.info("OM.ProvisionManager", "Received PERIODIC_UPDATE_MSG");
        // Only activated state 2 may run updates; in any other state the tick runs none but still
        // reaches the reschedule below, so the check stays armed until the app is activated.
        if (ApplicationPrefs.getInstance(this.manager.context).getAppActivatedState() != 2)
        {
          AppLogger.verbose("OM.ProvisionManager", "Updates not allowed in default mode");
        }
        else switch (this.manager.stateMachine.state)
        {
        case IDLE: 
          if (this.manager.isUpdateDue())
          {
            AppLogger.info("OM.ProvisionManager", "Initiating daily updates ..");
            ProvisionManager.getInstance(this.manager.context).doUpdate();
          }
          break;
        // A pending update is retried on every tick until the state machine leaves UPDATE_PENDING.
        case UPDATE_PENDING: 
          this.manager.retryPendingUpdates();
          break;
        case UPDATE_ACTIVE: 
          AppLogger.info("OM.ProvisionManager", "Active Update is in progress");
          break;
        case OFFLINE: 
          break;
        default: 
          AppLogger.info("OM.ProvisionManager", "unknown state");
          break;
        }
        // schedule the next periodic check in five minutes
        if (!hasMessages(2)) {
          sendEmptyMessageDelayed(2, 300000L);
        }
        break;
      default: 
        break;
      }
    }
  }
}
