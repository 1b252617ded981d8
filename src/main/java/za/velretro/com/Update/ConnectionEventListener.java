/*
 * Bus receiver that forwards connectivity events to AuthorizationManager.onConnectionEvent and
 * drops null events.
 */
package za.velretro.com.Update;

import za.velretro.com.events.OMConnectivityEvent;
import za.velretro.com.events.OMEvent;
import za.velretro.com.bus2.EventReceiver;

final class ConnectionEventListener
  extends EventReceiver
{
  final AuthorizationManager authorizationManager;
  
  private ConnectionEventListener(AuthorizationManager paramAuthorizationManager)
  {
    this.authorizationManager = paramAuthorizationManager;
  }
  
  /**
   * The byte argument is ignored and only delegates to the private constructor.
   */
  ConnectionEventListener(AuthorizationManager paramAuthorizationManager, byte paramByte)
  {
    this(paramAuthorizationManager);
  }
  
  public final void onEvent(OMConnectivityEvent paramOMConnectivityEvent)
  {
    if (paramOMConnectivityEvent != null) {
      this.authorizationManager.onConnectionEvent(paramOMConnectivityEvent);
    }
  }
  
  /**
   * Casts every event to a connectivity event, so this receiver must only be subscribed to
   * OMConnectivityEvent, as initialize does.
   */
  @Override
  public final void onEvent(OMEvent paramOMEvent)
  {
    onEvent((OMConnectivityEvent)paramOMEvent);
  }
}
