package za.velretro.com.statemachine;

import za.velretro.com.accumulator.Accumulator;

/**
 * Event posted to a {@link StateMachine}. Its payload and accumulator are handed to the state
 * that the event leads into.
 */
public class StateMachineEvent {

    private final String name;

    /**
     * Has no setter: only subclasses or classes in this package assign it, so an event built here
     * returns null.
     */
    protected StateMachinePayload payload;

    private Accumulator accumulator;

    public StateMachineEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public StateMachinePayload getPayload() {
        return payload;
    }

    public Accumulator getAccumulator() {
        return accumulator;
    }

    public void setAccumulator(Accumulator accumulator) {
        this.accumulator = accumulator;
    }
}
