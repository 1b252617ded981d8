/*
 * Looks up a WiFi network in its list by exact SSID and security match, scanning in order and
 * returning the first match or null.
 */
package za.velretro.com.netassess;

import java.util.ArrayList;
import java.util.Iterator;

public final class NetworkFinder
{
	ArrayList networks = new ArrayList();

	NetworkFinder()
	{
	}

	public final za.velretro.com.conn.wlan.WiFiNetwork getNetwork(String ssid, String security)
	{
		za.velretro.com.conn.wlan.WiFiNetwork network;

		Iterator i = this.networks.iterator();
		while (i.hasNext())
		{
			network = (za.velretro.com.conn.wlan.WiFiNetwork) i.next();
			String otherSSID = network.ssid;
			String otherSecurity = network.security;
			// Both arguments must be non-null, since compareTo is called on them.
			if (ssid.compareTo(otherSSID) == 0)
			{
				if (security.compareTo(otherSecurity) == 0)
					return network;
			}
		}
		return null;
	}
}
