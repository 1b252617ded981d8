package za.velretro.com.statemachine;

import za.velretro.com.accumulator.Accumulator;
import za.velretro.com.accumulator.LeafAccumulator;

/**
 * State of a {@link StateMachine}. On entry it takes the payload and accumulator of the event
 * that led to it; the hooks run on the machine's thread.
 */
public class BaseState {

    protected String stateName;

    public String logTag;

    protected String TAG;

    protected Accumulator accumulator;

    private final StateMachine stateMachine;

    private StateMachinePayload payload;

    public BaseState(String name, StateMachine stateMachine) {
        this.stateName = name;
        this.stateMachine = stateMachine;
        // A null machine leaves the log tags null.
        this.logTag = stateMachine != null ? stateMachine.getLogTag() : null;
        this.TAG = logTag;
    }

    public String getName() {
        return stateName;
    }

    public StateMachinePayload getPayload() {
        return payload;
    }

    public Accumulator getAccumulator() {
        return accumulator;
    }

    /**
     * The accumulator is null until the state is entered with an event that carries one; adding
     * before that throws NullPointerException.
     */
    public void addAccumulator(Accumulator child) {
        accumulator.addAccumulator(child);
    }

    public void addLeafAccumulator(LeafAccumulator leaf) {
        accumulator.addLeafAccumulator(leaf);
    }

    public void postEvent(StateMachineEvent event) {
        // The event is queued on the machine's thread, not handled inside this call.
        stateMachine.postEvent(event);
    }

    /**
     * Posts the event after delayMs milliseconds; 0 posts it at once.
     */
    public void postEvent(StateMachineEvent event, int delayMs) {
        stateMachine.postEvent(event, delayMs);
    }

    public void onEnter() {
    }

    public void onExit() {
    }

    /**
     * Called when the state stayed longer than the timeout its machine set for it.
     */
    public void onTimeout() {
    }

    final void enter(StateMachineEvent event) {
        // A null event, as on the initial entry, keeps the payload and accumulator from the
        // previous entry.
        if (event != null) {
            payload = event.getPayload();
            accumulator = event.getAccumulator();
        }
        // The fields are set before onEnter, so the hook already sees this event's data.
        onEnter();
    }

    @Override
    public String toString() {
        return stateName;
    }
}
