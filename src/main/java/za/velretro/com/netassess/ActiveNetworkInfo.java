package za.velretro.com.netassess;

/**
 * Holds the active WiFi network, how it was connected and a status code. Fields are
 * package-private, so only classes in this package fill them in.
 */
public final class ActiveNetworkInfo
{
	za.velretro.com.state.ConnectionOrigin	connectionMode;
	Object	extra;
	za.velretro.com.conn.wlan.WiFiNetwork	network;
	int	statusCode;

	/**
	 * Gets the connection origin.
	 * @return a <code>ConnectionOrigin</code>
	 */
	public final za.velretro.com.state.ConnectionOrigin getConnectionMode()
	{
		return this.connectionMode;
	}

	/**
	 * Gets the active WiFiNetwork object.
	 * @return a <code>WiFiNetwork</code> object.
	 */
	public final za.velretro.com.conn.wlan.WiFiNetwork getNetwork()
	{
		return this.network;
	}

	/**
	 * Gets the status code.
	 * @return an <code>int</code> status code.
	 */
	public final int getStatusCode()
	{
		return this.statusCode;
	}

	@Override
	public final String toString()
	{
		// The network may be null and prints as "null", but connectionMode is dereferenced
		// directly and must be set before calling this.
		StringBuffer sb = new StringBuffer();
		sb			.append("ActiveNetwork: ")
					.append((this.network != null) ? this.network.ssid : "null");
		sb			.append(", ConnectionMode: ")
					.append(this.connectionMode.toString());
		
		sb			.append(",")
					.append(String.format(" StatusCode: %d", this.statusCode));
		return sb.toString();
	}
}
