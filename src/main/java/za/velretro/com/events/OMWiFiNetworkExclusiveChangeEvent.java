/*
 * Event carrying an SSID and whether the exclusive flag is on for it, both set at construction.
 */
package za.velretro.com.events;

public class OMWiFiNetworkExclusiveChangeEvent extends OMEvent {

	private String ssid;
	private boolean exclusiveOn;
	
	public OMWiFiNetworkExclusiveChangeEvent(String ssid, boolean exclusiveFlag) {
		this.ssid = ssid;
		this.exclusiveOn = exclusiveFlag;
	}
	
	public String getSsid() {
		return ssid;
	}
	
	public boolean isExclusiveOn() {
		return exclusiveOn;
	}
	
}
