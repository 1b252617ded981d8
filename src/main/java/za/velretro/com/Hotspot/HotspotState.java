/*
 * Static holders for hotspot search state shared across this package; OfflineCitySearchTask
 * replaces offlineCities from a background thread.
 */
package za.velretro.com.Hotspot;

import java.util.List;
import java.util.Set;

public final class HotspotState {
	public static String selectedCity;
	public static List<HotspotRecord> hotspotList;
	public static HotspotGPRecord searchResult;
	public static Set<String> offlineCities;
	public static Set ssidSet;
	public static LocationStrings locationStrings;
}
