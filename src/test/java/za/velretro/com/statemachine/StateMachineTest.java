/*
 * Builds a small three-state machine with a generic state, posts events, and checks the current
 * state and the log of enter, exit and timeout calls. The helper drain posts a task through
 * execute and waits for it to run. The assertions that follow treat every event posted before that
 * task as already handled. The second test uses immediate and delayed posts with sleeps to check
 * that the busy state's timeout fires only while busy is current.
 */
package za.velretro.com.statemachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import za.velretro.com.accumulator.Accumulator;

@RunWith(RobolectricTestRunner.class)
public class StateMachineTest {

    /**
     * The payload is stored on the event, and the test then expects the target state to return it
     * from getPayload.
     */
    static class Go extends StateMachineEvent {
        Go(StateMachinePayload payload) {
            super("Go");
            this.payload = payload;
        }
    }

    static class Reset extends StateMachineEvent {
        Reset() {
            super("Reset");
        }
    }

    static class Blocked extends StateMachineEvent {
        Blocked() {
            super("Blocked");
        }
    }

    /**
     * Filled by the LoggingState callbacks. The first test compares it as one string, so its order
     * matters.
     */
    final List<String> log = new ArrayList<String>();

    class LoggingState extends BaseState {
        LoggingState(String name, StateMachine machine) {
            super(name, machine);
        }

        @Override
        public void onEnter() {
            log.add("enter " + getName());
        }

        @Override
        public void onExit() {
            log.add("exit " + getName());
        }

        @Override
        public void onTimeout() {
            log.add("timeout " + getName());
        }
    }

    class Machine extends StateMachine {
        BaseState idle;
        BaseState busy;
        BaseState done;
        /**
         * As the source of the Reset transition, this state stands for whatever state is current,
         * which lets Reset leave done.
         */
        GenericState any;

        Machine() {
            super("TestMachine", "OM.Test");
        }

        @Override
        protected void createStates() {
            idle = new LoggingState("idle", this);
            busy = new LoggingState("busy", this);
            done = new LoggingState("done", this);
            any = new GenericState(this);
        }

        /**
         * Go moves idle to busy and busy to done, and Reset goes from any state to idle. Blocked
         * has an idle-to-done row, but onEvent rejects it. busy gets a timeout of 1, which the
         * second test expects to fire within its 1.5 s wait.
         */
        @Override
        protected void initializeTransitionTable() {
            addTransition(Go.class, idle, busy);
            addTransition(Go.class, busy, done);
            addTransition(Reset.class, any, idle);
            addTransition(Blocked.class, idle, done);
            setStateTimeout(busy, 1);
        }

        @Override
        public BaseState getInitialState() {
            return idle;
        }

        @Override
        public BaseState getFinalState() {
            return done;
        }

        /**
         * Returning false drops the event. Here only Blocked is dropped, so idle stays idle
         * despite its table row.
         */
        @Override
        protected boolean onEvent(StateMachineEvent event) {
            return !(event instanceof Blocked);
        }
    }

    /**
     * JUnit makes a new test instance per method, so each test gets its own machine, and tearDown
     * shuts it down.
     */
    final Machine machine = new Machine();

    @After
    public void tearDown() {
        machine.shutdown();
    }

    /**
     * The wait is bounded at 5 s and its result is ignored. A stuck machine therefore shows up as
     * a failed state assertion, not a hang.
     */
    private void drain() throws InterruptedException {
        final CountDownLatch latch = new CountDownLatch(1);
        machine.execute(new Runnable() {
            @Override
            public void run() {
                latch.countDown();
            }
        });
        latch.await(5, TimeUnit.SECONDS);
    }

    @Test
    public void eventsFollowTheTableAndGenericStateMatchesAnyState() throws Exception {
        machine.start();
        StateMachinePayload payload = new StateMachinePayload();
        Accumulator accumulator = new Accumulator("ConnectionInfo");
        Go go = new Go(payload);
        go.setAccumulator(accumulator);
        machine.postEvent(go);
        machine.postEvent(new Blocked()); // dropped by onEvent
        drain();
        assertSame(machine.busy, machine.getCurrentState());
        assertSame(payload, machine.busy.getPayload());
        assertSame(accumulator, machine.busy.getAccumulator());

        // The first Go moves busy to done. The second has no row from done, so it changes nothing
        // and adds no log entries.
        machine.postEvent(new Go(null));
        machine.postEvent(new Go(null)); // no transition out of done
        drain();
        assertSame(machine.done, machine.getCurrentState());

        machine.postEvent(new Reset());
        drain();
        assertSame(machine.idle, machine.getCurrentState());
        // Reset still leaves done even though it is the final state, which is why "exit done" is
        // logged.
        assertEquals("[enter idle, exit idle, enter busy, exit busy, enter done, exit done, enter idle]",
                log.toString());
    }

    @Test
    public void stateTimeoutFiresOnlyWhileTheStateIsCurrent() throws Exception {
        machine.start();
        // The first Go enters busy at once. The second arrives 200 ms later and moves to done, so
        // the whole first part logs no timeout, as the final frequency check of 1 confirms.
        machine.postEvent(new Go(null));
        machine.postEvent(new Go(null), 200);
        Thread.sleep(1500);
        drain();
        assertSame(machine.done, machine.getCurrentState());

        machine.postEvent(new Reset());
        machine.postEvent(new Go(null));
        Thread.sleep(1500);
        drain();
        // No transition is listed for the timeout, so busy stays current after it fires.
        assertSame(machine.busy, machine.getCurrentState());
        assertEquals("timeout busy", log.get(log.size() - 1));
        assertEquals(1, Collections.frequency(log, "timeout busy"));
    }
}
