/*
 * Shared state and accessors for the concrete actions: name, scope, config source, a fixed
 * synchronous flag and an abort flag that can change.
 */
package za.velretro.com.eventactions;

import za.velretro.com.conn.wlan.WiFiNetwork;

abstract class BaseAction implements Action {
    public BaseAction(String n, Scope s, ConfigSource ds, boolean isSync) {
        this.name = n;
        this.scope = s;
        this.store = ds;
        this.synchronous = isSync;
        this.wlanNetwork = null;
        this.aborted = false;
    }

    public String getName() {
        return this.name;
    }

    public Scope getScope() {
        return this.scope;
    }

    public ConfigSource getStore() {
        return this.store;
    }

    public boolean isAborted() {
        return this.aborted;
    }

    public boolean isSynchronous() {
        return this.synchronous;
    }

    /**
     * A null listener, as passed for follow-up actions run from a notification button, simply
     * skips the callback.
     */
    protected void onCompleted(CompletionListener cl) {
        if (cl != null) {
            cl.actionExecuted();
        }
    }

    protected final String name;
    protected final Scope scope;
    protected final ConfigSource store;
    protected WiFiNetwork wlanNetwork = null;
    /**
     * Not final: NotificationDismissHandler sets it on the owning NotifyAction, and
     * NotifyAction.execute clears it.
     */
    protected boolean aborted = false;
    private final boolean synchronous;
}
