/*
 * Abstract base for network events, adding a getNetwork accessor; subclasses still implement
 * dispatch.
 */
package za.velretro.com.dispatch;

import za.velretro.com.conn.wlan.WiFiNetwork;

public abstract class NetworkEvent extends Event
{

	public NetworkEvent()
	{
	}

	private WiFiNetwork network;

	public WiFiNetwork getNetwork()
	{
		return network;
	}

}
