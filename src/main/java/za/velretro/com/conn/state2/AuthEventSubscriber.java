/*
 * Bridges the event bus to an AuthenticatingState: each authenticator event is wrapped in an
 * AuthEventTask and passed to the state's execute, rather than handled inline here.
 */
package za.velretro.com.conn.state2;

import za.velretro.com.events.OMAuthenticatorEvent;
import za.velretro.com.events.OMEvent;
import za.velretro.com.bus2.EventReceiver;

final class AuthEventSubscriber 
extends EventReceiver
{
	final AuthenticatingState	state;
	
	AuthEventSubscriber(AuthenticatingState s)
	{
		super();
		this.state = s;
	}
	
	public final void onEvent(final OMAuthenticatorEvent authEvent)
	{
		this.state.execute(new AuthEventTask(this, authEvent));
	}
	
	@Override
	public final void onEvent(OMEvent omEvent)
	{
		// The cast relies on the subscription being made only for OMAuthenticatorEvent; any other
		// event type would throw ClassCastException.
		this.onEvent((OMAuthenticatorEvent)omEvent);
	}
}
