/*
 * Bundles the processor with the SSID and BSSID of one join attempt, all set at construction.
 */
package za.velretro.com.preauth;

final class PreAuthAttempt {
	PreAuthAttempt(PreAuthProcessor processor, String ssid, String bssid) {
		this.processor = processor;
		this.ssid = ssid;
		this.bssid = bssid;
	}
	final PreAuthProcessor processor;
	String ssid;
	String bssid;
}
