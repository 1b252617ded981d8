/*
 * Event wrapping one RtnResponse, final after construction and returned by getRTNResponse.
 */
package za.velretro.com.events;

import com.evtavia.rtn.RtnResponse;

public class OMRtnResponseEvent extends OMEvent {

	protected final RtnResponse rtnResponse;

	public OMRtnResponseEvent(RtnResponse response) {
		rtnResponse = response;
	}

	public RtnResponse getRTNResponse() {
		return rtnResponse;
	}

}
