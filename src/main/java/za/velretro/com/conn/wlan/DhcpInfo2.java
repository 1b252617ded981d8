/*
 * Holds one DHCP lease as packed int addresses plus a lease duration, and turns each address into
 * text through StringUtils.ipAddressToString whenever a getter or toString asks for it.
 */
package za.velretro.com.conn.wlan;

import za.velretro.com.Util.StringUtils;

public final class DhcpInfo2 {
  /**
   * Address fields keep the raw int form, and each getter converts it again on every call instead
   * of caching the string.
   */
  int dns1;
  int dns2;
  int gateway;
  int ipAddress;
  /**
   * leaseDuration has no getter and is the only field toString appends as a plain number.
   */
  int leaseDuration;
  int serverAddress;

  DhcpInfo2(final int dns1a, final int dns2a, final int gateway, final int ipAddress, final int leaseDuration, final int serverAddress) {
    this.dns1 = dns1a;
    this.dns2 = dns2a;
    this.gateway = gateway;
    this.ipAddress = ipAddress;
    this.leaseDuration = leaseDuration;
    this.serverAddress = serverAddress;
  }

  public final String getDns1() {
    return StringUtils.ipAddressToString(this.dns1);
  }

  public final String getDns2() {
    return StringUtils.ipAddressToString(this.dns2);
  }

  public final String getGateway() {
    return StringUtils.ipAddressToString(this.gateway);
  }

  public final String getIpAddress() {
    return StringUtils.ipAddressToString(this.ipAddress);
  }

  public final String getServerAddress() {
    return StringUtils.ipAddressToString(this.serverAddress);
  }

  @Override
  public final String toString() {
    final StringBuilder sb = new StringBuilder();
    // The result reads "---DHCP Info--- dns1:a dns2:b gateway:c ip:d lease duration:n server:e",
    // with single spaces between pairs and no trailing space.
    sb.append("---DHCP Info--- ");
    sb.append("dns1:");
    sb.append(this.getDns1());
    sb.append(" ");
    sb.append("dns2:");
    sb.append(this.getDns2());
    sb.append(" ");
    sb.append("gateway:");
    sb.append(this.getGateway());
    sb.append(" ");
    sb.append("ip:");
    sb.append(this.getIpAddress());
    sb.append(" ");
    sb.append("lease duration:");
    sb.append(this.leaseDuration);
    sb.append(" ");
    sb.append("server:");
    sb.append(this.getServerAddress());
    return sb.toString();
  }
}
