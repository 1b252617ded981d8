/*
 * Named unit of work posted to an EventThread; its name is logged when onEvent throws a
 * RuntimeException.
 */
package za.velretro.com.Util;

/**
 * An event for an EventThread.
 */
public abstract class ThreadEvent {
    protected final EventThread owner;
    private final String name;

    public ThreadEvent(final EventThread owner, final String name) {
        this.owner = owner;
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
