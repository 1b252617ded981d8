/*
 * Runs the offline hotspot database lookup on its own thread for the location last stored in
 * HotspotLocationFinder. It writes the matches back into that finder's hotspotResults and reports
 * the outcome through broadcastGeocodeStatus. The status is 1 with the distinct SSIDs when matches
 * were found, and -1 with the SSIDs of the empty result when none were. It is 0 with null when the
 * database is not in the READY_FOR_QUERY state.
 */
package za.velretro.com.Hotspot;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.SafeThread;

final class DbQueryThread extends SafeThread
{
    final HotspotLocationFinder hotspotFinder;

    public DbQueryThread(HotspotLocationFinder hotspotFinder)
    {
        super("OM.StartDbQuery");
        this.hotspotFinder = hotspotFinder;
    }

    @Override
    public final void run()
    {
        try
        {
            // Any exception in the query, including one from a currentLocation that has not been
            // set yet, is caught below and only logged, so in that case no status is broadcast.
            if(hotspotFinder.getOfflineDatabaseStatus() == QueryState.READY_FOR_QUERY)
            {
                AppLogger.info("OM.HotspotLocationFinder", "Querying DB now");

                // Init the lat and lon
                String lat = String.valueOf(hotspotFinder.currentLocation.getLatitude());
                // The coordinates are passed to the database wrapper as strings built with
                // String.valueOf.
                String lon = String.valueOf(hotspotFinder.currentLocation.getLongitude());

                // Check whether there are any hotspots with in the specified limit
                hotspotFinder.hotspotResults = HotspotDbWrapper.getNearbyLocationsFromDB(lat, lon, null, null, 2.0);

                if(!hotspotFinder.hotspotResults.isEmpty())
                {
                    // Hotspot(s) found in the vicinity. Broadcast the information
                    AppLogger.info("OM.HotspotLocationFinder", "DB Search Positive");
                    hotspotFinder.broadcastGeocodeStatus(1,
                            HotspotLocationFinder.getDistinctSsids(hotspotFinder.hotspotResults));
                }
                else
                {
                    // No hotspot found in the vicinity. Broadcast the information
                    AppLogger.info("OM.HotspotLocationFinder", "DB Search Negative");
                    hotspotFinder.broadcastGeocodeStatus(-1,
                            HotspotLocationFinder.getDistinctSsids(hotspotFinder.hotspotResults));
                }
            }
            else
            {
                // DB is not available for search. Broadcast the information
                AppLogger.info("OM.HotspotLocationFinder", "Not initiating DB query : "
                        + hotspotFinder.getOfflineDatabaseStatus().toString());
                hotspotFinder.broadcastGeocodeStatus(0,
                        null);
            }
        }
        catch(Exception e)
        {
            AppLogger.error("OM.HotspotLocationFinder", e.getMessage());
        }
    }
}
