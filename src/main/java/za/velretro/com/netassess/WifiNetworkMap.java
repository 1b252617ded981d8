package za.velretro.com.netassess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class WifiNetworkMap
{
	/**
	 * Stored by setActiveBSSID but never read here.
	 */
	private String activeBssid;
	/**
	 * Keyed by BSSID, so adding a network whose BSSID is already present replaces the earlier
	 * entry.
	 */
	private HashMap networksByBssid;

	/**
	 * Creates the map holding the given network.
	 */
	public WifiNetworkMap(za.velretro.com.conn.wlan.WiFiNetwork entry)
	{
		this.networksByBssid = new HashMap();
		// The map is never empty after construction; entry must be non-null because its bssid is
		// read.
		addWifiNetwork(entry);
	}

	public final void addWifiNetwork(za.velretro.com.conn.wlan.WiFiNetwork entry)
	{
		this.networksByBssid.put(entry.bssid, entry);
	}

	/**
	 * Gets a list of the WiFiNetwork objects
	 * @return a <code>List</code> of networks.
	 */
	public final List getWifiNetworks()
	{
		// Returns a new list in HashMap iteration order, which is unspecified; changing it does
		// not touch the map.
		List list = new ArrayList();
		for (Map.Entry e : (Set<Map.Entry>) this.networksByBssid.entrySet())
		{
			list.add(e.getValue());
		}
		return list;
	}

	/**
	 * Sets the active bssid by this SSID.<br><br>
	 * 
	 * @param bssid the BSSID string
	 */
	public final void setActiveBSSID(String bssid)
	{
		this.activeBssid = bssid;
	}
}
