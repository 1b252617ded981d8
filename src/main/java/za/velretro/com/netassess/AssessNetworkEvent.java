/*
 * Base event for assessing one network on the handler's thread; the public constructor serves
 * direct assess requests, the protected one lets subclasses set the network themselves.
 */
package za.velretro.com.netassess;

import za.velretro.com.Util.ThreadEvent;

class AssessNetworkEvent extends ThreadEvent
{
	protected za.velretro.com.conn.wlan.WiFiNetwork network;
	final NetworkAssessHandler handler;

	protected AssessNetworkEvent(NetworkAssessHandler owner, String name)
	{
		super(owner, name);
		this.handler = owner;
	}

	public AssessNetworkEvent(NetworkAssessHandler owner, za.velretro.com.conn.wlan.WiFiNetwork network)
	{
		super(owner, "AssessNetworkEvent");
		this.handler = owner;
		this.network = network;
	}

	public za.velretro.com.conn.wlan.WiFiNetwork getNetwork()
	{
		return this.network;
	}
}
