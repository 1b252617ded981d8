package za.velretro.com.statemachine;

/**
 * Data an event hands to the state it leads into; subclasses carry the fields.
 */
public class StateMachinePayload {
}
