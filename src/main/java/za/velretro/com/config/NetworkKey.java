/*
 * Pairs an SSID with a MAC address; only the MAC has a getter.
 */
package za.velretro.com.config;

public class NetworkKey {

    private String ssid;
    private String mac;

    public NetworkKey(String ssid, String mac) {
        this.ssid = ssid;
        this.mac = mac;
    }

    public String getMac() {

        return this.mac;
    }
}
