/*
 * Package-private base that every event class in this package extends, passing its name straight
 * to StateMachineEvent.
 */
package za.velretro.com.conn.events;

import za.velretro.com.statemachine.StateMachineEvent;

abstract class ConnectivityEvent extends StateMachineEvent {
    public ConnectivityEvent(String eventName) {
        super(eventName);
    }
}
