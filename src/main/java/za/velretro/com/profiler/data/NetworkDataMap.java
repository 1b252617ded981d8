/*
 * Maps a BSSID string to its ProfileDataRegistry; a null key is ignored on insert and gives null
 * on lookup, and a repeated BSSID replaces the earlier entry.
 */
package za.velretro.com.profiler.data;

import java.util.HashMap;

public final class NetworkDataMap {

	private HashMap dataByKey = new HashMap();
	
	public NetworkDataMap() {
		dataByKey = new HashMap();
	}

	public void addToFhisNetwork(String bssid, ProfileDataRegistry data) {
		if (bssid != null) {
			dataByKey.put(bssid, data);
		}
	}
	
	public ProfileDataRegistry getFhisData(String bssid) {
		ProfileDataRegistry data = null;
		
		if (bssid != null) {
			data = (ProfileDataRegistry) dataByKey.get(bssid);
		}
		
		return data;
	}
	
}
