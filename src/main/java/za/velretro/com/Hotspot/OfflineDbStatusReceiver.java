/*
 * Switches a HotspotLocationFinder on or off when offline hotspot database status events arrive. A
 * true status subscribes the finder's location and screen receivers and requests location updates;
 * a false status unsubscribes both, drops the finder's results and broadcasts geocode status 0
 * with no list.
 */
package za.velretro.com.Hotspot;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.bus.EventCenter;
import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.events.OMEvent;
import za.velretro.com.events.OMHotspotOfflineDBStatusEvent;
import za.velretro.com.service.ServiceLocator;

final class OfflineDbStatusReceiver extends EventReceiver
{
  final HotspotLocationFinder finder;

  private OfflineDbStatusReceiver(HotspotLocationFinder paramHotspotLocationFinder)
  {
    this.finder = paramHotspotLocationFinder;
  }

  OfflineDbStatusReceiver(HotspotLocationFinder paramHotspotLocationFinder, byte unused)
  {
    this(paramHotspotLocationFinder);
  }

  @Override
  public final void onEvent(OMEvent paramOMEvent)
  {
    // The cast relies on this receiver being subscribed only for OMHotspotOfflineDBStatusEvent, as
    // the finder's constructor does; any other event type would throw ClassCastException.
    onEvent((OMHotspotOfflineDBStatusEvent)paramOMEvent);
  }

  public final void onEvent(OMHotspotOfflineDBStatusEvent paramOMHotspotOfflineDBStatusEvent) {
    if (paramOMHotspotOfflineDBStatusEvent != null) { 
    	boolean blnStatus = paramOMHotspotOfflineDBStatusEvent.getHotspotOfflineDBStatus();
		AppLogger.debug("OM.HotspotLocationFinder", "hotspotOfflineDBStatus = ", blnStatus);
		if (blnStatus) {
			this.finder.registerReceivers();
			this.finder.requestLocationUpdates();
		} else {
			AppLogger.info("OM.HotspotLocationFinder", "Unregistering LocationEventReceiver");
			// Each receiver is unsubscribed from the same event center it was subscribed to in
			// registerReceivers: the location receiver through EventCenter.getInstance(), the
			// screen receiver through ServiceLocator.
			EventCenter.getInstance().unsubscribe(this.finder.locationReceiver);
			ServiceLocator.getEventCenter().unsubscribe(this.finder.screenReceiver);
			this.finder.hotspotResults = null;
			HotspotLocationFinder.broadcastGeocodeStatus(0, null);
		}
      }
  }
}
