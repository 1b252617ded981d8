/*
 * Tracks device location through the event bus and starts a DbQueryThread against the offline
 * hotspot database once the device has moved more than rangeMeters since the last query. The
 * constructor always subscribes an OfflineDbStatusReceiver, but it subscribes the location and
 * screen receivers and requests location updates only when the offline database is not empty; the
 * status receiver turns these on or off later. currentLocation and hotspotResults are
 * package-visible and shared with those receivers and the query thread.
 */
package za.velretro.com.Hotspot;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.bus.EventCenter;
import za.velretro.com.events.OMHotspotGeocodeStatus;
import za.velretro.com.events.OMHotspotOfflineDBStatusEvent;
import za.velretro.com.events.OMLocationEvent;
import za.velretro.com.events.OMLocationRequestEvent;
import za.velretro.com.events.OMScreenEvent;
import za.velretro.com.osplugin.location.LocationFacade;
import za.velretro.com.service.ServiceLocator;

public final class HotspotLocationFinder
{
  public HotspotLocationFinder() {
	  this.hotspotResults =  new ArrayList();
	  this.dbStatusReceiver = new OfflineDbStatusReceiver(this, (byte) 0);
	  EventCenter.getInstance().subscribe(OMHotspotOfflineDBStatusEvent.class, this.dbStatusReceiver);
	  if (getOfflineDatabaseStatus() != QueryState.OFFLINE_DATABASE_NOT_PRESENT) {
	  	registerReceivers();
	  	requestLocationUpdates();
	  }
  }

  /**
   * Movement threshold in metres; the comparison is strictly greater, so a move of exactly 10 m
   * does not start a new query.
   */
  private int rangeMeters = 10;
  
  /**
   * Passed unchanged in every OMLocationRequestEvent.
   */
  private int locationRequestInterval = 10;
  private Location lastQueryLocation;
  Location currentLocation;
  List hotspotResults = null;
  private OfflineDbStatusReceiver dbStatusReceiver;
  LocationReceiver locationReceiver = new LocationReceiver(this);
  ScreenReceiver screenReceiver = new ScreenReceiver(this);

  // distinct SSIDs of the given hotspot records, in first-seen order
  static List getDistinctSsids(List paramList)
  {
    // Returns null for null input; otherwise keeps the first occurrence of each SSID, so [A, B, A]
    // gives [A, B].
    List ssids;
    if (paramList != null) {
      ssids = new ArrayList();
      for (HotspotRecord record : (List<HotspotRecord>) paramList) {
        String ssid = record.getmSsid();
        if (!ssids.contains(ssid)) {
          ssids.add(ssid);
        }
      }
    } else {
      ssids = null;
    }
    return ssids;
  }

  static void broadcastGeocodeStatus(int paramInt, List paramList)
  {
    EventCenter.getInstance().broadcast(new OMHotspotGeocodeStatus(paramInt, paramList));
  }

  final void requestLocationUpdates() {
	  AppLogger.info("OM.HotspotLocationFinder", "Requesting Location Updates");
	  OMLocationRequestEvent localLocationRequestEvent = new OMLocationRequestEvent(this.locationRequestInterval, false);
	  EventCenter.getInstance().broadcast(localLocationRequestEvent);
  }

  final void registerReceivers() {
	  AppLogger.info("OM.HotspotLocationFinder", "Registering LocationEventReceiver");
	  EventCenter.getInstance().subscribe(OMLocationEvent.class, this.locationReceiver);
	  ServiceLocator.getEventCenter().subscribe(OMScreenEvent.class, this.screenReceiver);
  }

  public final void checkHotspotsInRange()
  {
    if (this.currentLocation != null)
    {
      // The first call always queries, because lastQueryLocation starts out null.
      if ((this.lastQueryLocation != null) && (!(this.lastQueryLocation.distanceTo(this.currentLocation) > this.rangeMeters))) {
		  AppLogger.info("OM.HotspotLocationFinder", "Not initiating a query");
	  }
      else
      {
        // A fresh list replaces the old results before the thread starts, and lastQueryLocation is
        // updated right after start, not when the query finishes.
        this.hotspotResults = new ArrayList();
        new DbQueryThread(this).start();
        this.lastQueryLocation = this.currentLocation;
      }
    }
    else {
		AppLogger.error("OM.HotspotLocationFinder", "Error retrieving current location");
		// Status 0 with a null list is sent when no location is known yet.
		broadcastGeocodeStatus(0, null);
	}
  }

  public final QueryState getOfflineDatabaseStatus()
  {
	QueryState localQueryState;
      	// An empty database is checked first, so it is reported even when location providers are
      	// also off.
      	if (HotspotDbWrapper.isHotspotDBEmpty())
      		localQueryState = QueryState.OFFLINE_DATABASE_NOT_PRESENT;
      	else if (!LocationFacade.isAnyProviderEnabled())
      		localQueryState = QueryState.LOCATION_SERVICES_DISABLED;
      	else
      		localQueryState = QueryState.READY_FOR_QUERY;
	return localQueryState;
  }
}
