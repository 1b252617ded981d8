/*
 * Immutable event describing a request: an id, an RtnErrorCode, a username and password, and
 * whether it runs synchronously.
 */
package za.velretro.com.events;

import com.evtavia.rtn.RtnErrorCode;

public class OMRtnRequestEvent extends OMEvent {

	protected final int eventId;
	protected final RtnErrorCode rtnErrorCode;
	protected final String username;
	protected final String password;
	protected final boolean synchronous;

	public OMRtnRequestEvent(int id, RtnErrorCode errorCode, String user, String password, Boolean sync) {
		eventId = id;
		rtnErrorCode = errorCode;
		username = user;
		this.password = password;
		// The Boolean is unboxed here, so passing null for sync throws NullPointerException.
		synchronous = sync;
	}

	public int getEventID() {
		return eventId;
	}

	public String getPassword() {
		return password;
	}

	public RtnErrorCode getRtnErrorCode() {
		return rtnErrorCode;
	}

	public String getUsername() {
		return username;
	}

	public boolean isSynchronous() {
		return synchronous;
	}
}
