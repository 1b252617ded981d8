/*
 * Immutable payload holding one poll URL, fixed at construction and read back through getPollURL.
 */
package za.velretro.com.auth.gc.payload;

import za.velretro.com.statemachine.StateMachinePayload;

public final class AuthPollPayload extends StateMachinePayload {
	protected final String pollURL;
	
	public AuthPollPayload(String inPollURL) {
		this.pollURL = inPollURL;
	}
	
	public final String getPollURL() {
		return pollURL;
	}
	
}
