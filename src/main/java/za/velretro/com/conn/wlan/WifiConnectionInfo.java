package za.velretro.com.conn.wlan;

/**
 * A snapshot of the OS Wi-Fi connection info. The SSID is kept without the quotes the OS adds, so
 * callers compare it with plain SSIDs.
 */
public final class WifiConnectionInfo {
	private final String ssid;
	private final String bssid;
	private final boolean hiddenSsid;
	/**
	 * ipAddress is the OS integer form, kept as given. toString prints it as that number, not in
	 * dotted form.
	 */
	private final int ipAddress;
	private final int linkSpeed;
	private final String macAddress;
	private final int networkId;
	private final int rssi;

	/**
	 * Only the SSID is changed; every other value is stored as passed.
	 */
	public WifiConnectionInfo(String ssid, String bssid, boolean hiddenSsid, int ipAddress, int linkSpeed,
			String macAddress, int networkId, int rssi) {
		this.ssid = WiFiNetwork.stripSsidQuotes(ssid);
		this.bssid = bssid;
		this.hiddenSsid = hiddenSsid;
		this.ipAddress = ipAddress;
		this.linkSpeed = linkSpeed;
		this.macAddress = macAddress;
		this.networkId = networkId;
		this.rssi = rssi;
	}

	public String getSSID() {
		return ssid;
	}

	public String getMacAddress() {
		return macAddress;
	}

	@Override
	public String toString() {
		return "ssid=" + ssid + " bssid=" + bssid + " hidden=" + hiddenSsid + " ip=" + ipAddress + " speed="
				+ linkSpeed + " mac=" + macAddress + " id=" + networkId + " rssi=" + rssi;
	}
}
