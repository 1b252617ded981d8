package za.velretro.com.netassess;

import java.util.Collections;
import java.util.List;

import za.velretro.com.conn.wlan.WiFiNetwork;

/**
 * Orders the network list in place by the networks' own order (favourites first, then SSID); the
 * sort is stable, so networks that compare equal keep the order they came in.
 */
final class NetworkSorter {
	final void sortNetworks(List<WiFiNetwork> networks) {
		// This uses WiFiNetwork's own ordering and changes the caller's list, so the list must be
		// modifiable.
		Collections.sort(networks);
	}
}
