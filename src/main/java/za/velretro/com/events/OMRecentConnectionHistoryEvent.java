/*
 * Event carrying a single ConnectionHistoryRecord, given at construction and returned unchanged by
 * getConnectionRecord.
 */
package za.velretro.com.events;

import za.velretro.com.config.ConnectionHistoryRecord;

public class OMRecentConnectionHistoryEvent extends OMEvent {

	private ConnectionHistoryRecord connectionRecord;

	public OMRecentConnectionHistoryEvent(ConnectionHistoryRecord r) {
		connectionRecord = r;
	}

	public ConnectionHistoryRecord getConnectionRecord() {
		return connectionRecord;
	}

}
