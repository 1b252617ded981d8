/*
 * Mutable holder for one network's SSID, access point address and NetworkDataMap; each field
 * starts null and changes only through its setter.
 */
package za.velretro.com.profiler.data;

public final class NetworkInfo2 {

	private NetworkDataMap fhisNetworkData;
	
	/** Service Set Identifier: The network name */
	private String ssid;
	
	/** The address of the access point */
	private String bssid;

	/**
	 * Leaves every field null, so getters return null until the matching setter has been called.
	 */
	public NetworkInfo2() {
		
	}
	
	public String getBssid() {
		return this.bssid;
	}
	
	public NetworkDataMap getFhisNetworkData() {
		return this.fhisNetworkData;
	}
	
	public String getSsid() {
		return this.ssid;
	}
	
	public void setBssid(String bssid) {
		this.bssid = bssid;
	}
	
	public void setFhisNetwork(NetworkDataMap data) {
		this.fhisNetworkData = data;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
	
}
