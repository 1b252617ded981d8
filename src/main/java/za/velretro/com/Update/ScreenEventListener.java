/*
 * Event bus receiver that starts ProvisionManager's auto update check whenever a screen-on event
 * arrives; null events and screen-off events are ignored. The generic onEvent casts each event to
 * OMScreenEvent before handling it.
 */
package za.velretro.com.Update;

import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.events.OMEvent;
import za.velretro.com.events.OMScreenEvent;

final class ScreenEventListener extends EventReceiver
{
  final ProvisionManager manager;

  private ScreenEventListener(ProvisionManager paramProvisionManager)
  {
    this.manager = paramProvisionManager;
  }

  /**
   * Delegates to the private constructor; the byte is not used.
   */
  ScreenEventListener(ProvisionManager paramProvisionManager, byte paramByte)
  {
    this(paramProvisionManager);
  }

  public final void onEvent(OMScreenEvent paramOMScreenEvent)
  {
    if ((paramOMScreenEvent != null) && (paramOMScreenEvent.isScreenOn()))
    {
      manager.runAutoUpdateCheck();
      return;
    }
  }

@Override
public final void onEvent(OMEvent event) {
	onEvent((OMScreenEvent) event);
}
}
