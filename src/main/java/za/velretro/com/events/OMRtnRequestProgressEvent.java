/*
 * Immutable event pairing an API id with a long timestamp, both exposed through getters.
 */
package za.velretro.com.events;

public class OMRtnRequestProgressEvent extends OMEvent {

	protected final int apiId;
	protected final long timeStamp;

	public OMRtnRequestProgressEvent(int id, long calendarTS) {
		apiId = id;
		timeStamp = calendarTS;
	}

	public int getApiId() {
		return apiId;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

}
