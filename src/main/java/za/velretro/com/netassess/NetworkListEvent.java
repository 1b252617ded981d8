/*
 * Base event for handler work over a list of networks; subclasses fill networkList, and the
 * handler reads it through getNetworkList.
 */
package za.velretro.com.netassess;

import java.util.ArrayList;

import za.velretro.com.Util.ThreadEvent;

class NetworkListEvent extends ThreadEvent
{
	protected ArrayList networkList;
	final NetworkAssessHandler handler;

	protected NetworkListEvent(NetworkAssessHandler owner, String name)
	{
		super(owner, name);
		this.handler = owner;
	}

	public ArrayList getNetworkList()
	{
		return this.networkList;
	}
}
