/*
 * Carries one network and the recent connection record taken from an
 * OMRecentConnectionHistoryEvent, so the handler can add that record to the network's history and
 * reassess it.
 */
package za.velretro.com.netassess;

import za.velretro.com.config.ConnectionHistoryRecord;
import za.velretro.com.events.OMRecentConnectionHistoryEvent;

class AssessConnectionHistoryEvent extends AssessNetworkEvent
{
	final NetworkAssessHandler historyHandler;
	private ConnectionHistoryRecord recentRecord;

	public AssessConnectionHistoryEvent(NetworkAssessHandler owner, OMRecentConnectionHistoryEvent event, za.velretro.com.conn.wlan.WiFiNetwork network)
	{
		// Uses the protected constructor, then sets the network itself.
		super(owner, "AssessConnectionHistoryEvent");
		this.historyHandler = owner;
		this.network = network;
		this.recentRecord = event.getConnectionRecord();
	}

	public ConnectionHistoryRecord getRecentConnectionRecord()
	{
		return this.recentRecord;
	}
}
