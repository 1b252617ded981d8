package za.velretro.com.events;

/** Event reporting a false positive connection for a network's SSID and BSSID.
*/
public class OMFalsePositiveEvent extends OMEvent {

  /**
   * Fields are package-private, visible to other classes in this package.
   */
  String ssid;
  String bssid;

  /**
   * Reports a false positive connection for the given network.
   */
  public OMFalsePositiveEvent(String ssid, String bssid) {
    this.ssid = ssid;
    this.bssid = bssid;
  }

  /* Accessor methods */

  public String getBssid() {
    return bssid;
  }

  public String getSsid() {
    return ssid;
  }

}
