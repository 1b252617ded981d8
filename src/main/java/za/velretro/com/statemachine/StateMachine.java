package za.velretro.com.statemachine;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import za.velretro.com.Util.AppLogger;

/**
 * Event-driven state machine with its own thread. Posted events are queued and handled one at a
 * time: onEvent sees each event first and returns false to drop it; otherwise the transition
 * table gives the next state for the event's class and the current state (a {@link GenericState}
 * as source matches every state). The current state is exited and the next one entered with the
 * event's payload and accumulator; a state given a timeout gets onTimeout when it is still
 * current that many seconds after entry. Events with no transition leave the machine where it is.
 */
public abstract class StateMachine {

    private final String name;

    private final String logTag;

    /**
     * This is keyed by the exact event class, so a subclass does not match its parent's
     * transitions. States are compared with BaseState's equals, which is not overridden, so
     * identity is used.
     */
    private final Map<Class<? extends StateMachineEvent>, Map<BaseState, BaseState>> transitions =
            new HashMap<Class<? extends StateMachineEvent>, Map<BaseState, BaseState>>();

    /**
     * Holds one target per event class; adding another any-state transition for the same class
     * replaces it.
     */
    private final Map<Class<? extends StateMachineEvent>, BaseState> anyStateTransitions =
            new HashMap<Class<? extends StateMachineEvent>, BaseState>();

    private final Map<BaseState, Integer> stateTimeouts = new HashMap<BaseState, Integer>();

    /**
     * Volatile, because getCurrentState and the timeout check read it from other threads.
     */
    private volatile BaseState currentState;

    /**
     * Events run on a looper thread, so states can build Handlers (the HTTP callbacks) there and
     * get their replies on it; delays and timeouts are timed by a scheduler that then posts to it.
     */
    private HandlerThread thread;
    /**
     * This is null while the machine is not running; posts check it to decide whether to drop.
     */
    private Handler queue;
    private ScheduledExecutorService timer;

    /**
     * Only one timeout is pending at a time, the one for the state entered last.
     */
    private ScheduledFuture<?> pendingTimeout;

    public StateMachine(String name, String logTag) {
        this.name = name;
        this.logTag = logTag;
    }

    protected abstract void createStates();

    protected abstract void initializeTransitionTable();

    public abstract BaseState getInitialState();

    public abstract BaseState getFinalState();

    /**
     * Sees every event before the transition table; returning false drops the event.
     */
    protected abstract boolean onEvent(StateMachineEvent event);

    String getLogTag() {
        return logTag;
    }

    /**
     * Declares that the event moves the machine from one state to another; a GenericState as
     * source stands for any state that has no transition of its own for the event.
     */
    protected void addTransition(Class<? extends StateMachineEvent> eventClass, BaseState from,
            BaseState to) {
        // Any GenericState instance acts as the wildcard source.
        if (from instanceof GenericState) {
            anyStateTransitions.put(eventClass, to);
            return;
        }
        Map<BaseState, BaseState> targets = transitions.get(eventClass);
        if (targets == null) {
            targets = new HashMap<BaseState, BaseState>();
            transitions.put(eventClass, targets);
        }
        // Adding the same event and source again replaces the target.
        targets.put(from, to);
    }

    protected void setStateTimeout(BaseState state, int seconds) {
        stateTimeouts.put(state, Integer.valueOf(seconds));
    }

    public BaseState getCurrentState() {
        return currentState;
    }

    /**
     * Builds the states and the transition table, then starts the event thread in the initial
     * state, whose onEnter runs there first.
     */
    public synchronized void start() {
        // The tables are cleared so that a restart rebuilds them from scratch.
        transitions.clear();
        anyStateTransitions.clear();
        stateTimeouts.clear();
        createStates();
        initializeTransitionTable();
        final BaseState initialState = getInitialState();
        // The state is set before the thread starts, so getCurrentState is not null when start
        // returns, even though onEnter has not run yet.
        currentState = initialState;
        thread = new HandlerThread(name);
        thread.start();
        queue = new Handler(thread.getLooper());
        timer = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                return new Thread(runnable, name + " timer");
            }
        });
        // The initial entry goes through the queue, so it runs before any event posted after start
        // returns.
        execute(new Runnable() {
            @Override
            public void run() {
                enter(initialState, null);
            }
        });
    }

    /**
     * Stops the event thread; queued and delayed events are dropped.
     */
    public synchronized void shutdown() {
        if (queue != null) {
            // Events already queued are removed; setting queue to null afterwards makes later
            // posts and scheduled hand-offs drop.
            queue.removeCallbacksAndMessages(null);
            thread.quit();
            // This cancels delayed events and pending timeouts.
            timer.shutdownNow();
            queue = null;
        }
    }

    public void postEvent(StateMachineEvent event) {
        postEvent(event, 0);
    }

    /**
     * Queues the event after delayMs milliseconds; 0 queues it at once.
     */
    public synchronized void postEvent(final StateMachineEvent event, int delayMs) {
        if (queue == null) {
            AppLogger.w(logTag, name + " not running, dropping " + event.getName());
            return;
        }
        Runnable handler = new Runnable() {
            @Override
            public void run() {
                handle(event);
            }
        };
        // A zero or negative delay posts the event at once.
        if (delayMs <= 0) {
            queue.post(handler);
        } else {
            // The delay is timed on the scheduler; the event takes its place in the queue only
            // when the delay ends.
            timer.schedule(posting(handler), delayMs, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Runs the command on the machine's thread, in turn with the queued events.
     */
    public synchronized void execute(final Runnable command) {
        if (queue == null) {
            AppLogger.w(logTag, name + " not running, dropping command");
            return;
        }
        queue.post(new Runnable() {
            @Override
            public void run() {
                try {
                    command.run();
                } catch (RuntimeException e) {
                    AppLogger.e(logTag, name + " command failed:", AppLogger.getStackTraceString(e));
                }
            }
        });
    }

    private void handle(StateMachineEvent event) {
        try {
            // onEvent runs on the machine's thread, before the transition lookup.
            if (!onEvent(event)) {
                return;
            }
            // The lookup uses the exact runtime class.
            Class<? extends StateMachineEvent> eventClass = event.getClass();
            BaseState next = null;
            Map<BaseState, BaseState> targets = transitions.get(eventClass);
            if (targets != null) {
                // A transition for the current state wins over an any-state transition.
                next = targets.get(currentState);
            }
            if (next == null) {
                next = anyStateTransitions.get(eventClass);
            }
            // With no transition there is no exit, and the current state's timeout keeps running.
            if (next == null) {
                AppLogger.i(logTag, name + ": no transition for " + event.getName() + " in "
                        + currentState);
                return;
            }
            // The old timeout is cancelled before onExit. A self-transition exits and re-enters
            // the state and restarts its timeout.
            cancelTimeout();
            currentState.onExit();
            enter(next, event);
        } catch (RuntimeException e) {
            AppLogger.e(logTag, name + " failed on " + event.getName() + ":", AppLogger.getStackTraceString(e));
        }
    }

    private void enter(final BaseState state, StateMachineEvent event) {
        // The state is set before the timeout is scheduled and before onEnter, so events posted
        // from onEnter see the new state. The timeout counts from before onEnter runs.
        currentState = state;
        Integer seconds = stateTimeouts.get(state);
        if (seconds != null) {
            // This takes the same lock as shutdown, so the timer is never used after it has been
            // shut down.
            synchronized (this) {
                if (queue != null) {
                    pendingTimeout = timer.schedule(posting(new Runnable() {
                        @Override
                        public void run() {
                            // A timeout that arrives after the state was left is skipped.
                            if (currentState == state) {
                                state.onTimeout();
                            }
                        }
                    }), seconds.intValue(), TimeUnit.SECONDS);
                }
            }
        }
        state.enter(event);
    }

    /** A task for the scheduler that hands the command to the machine's thread, if it still runs. */
    private Runnable posting(final Runnable command) {
        return new Runnable() {
            @Override
            public void run() {
                // The lock keeps this hand-off from racing shutdown clearing the queue.
                synchronized (StateMachine.this) {
                    if (queue != null) {
                        queue.post(command);
                    }
                }
            }
        };
    }

    private synchronized void cancelTimeout() {
        if (pendingTimeout != null) {
            // cancel(false) does not stop a hand-off that has already started; the current-state
            // check in the timeout task covers that case.
            pendingTimeout.cancel(false);
            pendingTimeout = null;
        }
    }
}
