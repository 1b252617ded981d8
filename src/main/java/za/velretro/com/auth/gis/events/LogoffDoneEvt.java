package za.velretro.com.auth.gis.events;

import za.velretro.com.statemachine.StateMachineEvent;

/**
 * The logoff request is finished, whatever the gateway answered.
 */
public class LogoffDoneEvt extends StateMachineEvent {
	public LogoffDoneEvt() {
		// Carries no result; the gateway's answer is not passed on.
		super("LogoffDoneEvt");
	}
}
