/*
 * Action that tells the connection manager to disconnect with the DISABLE event type and then
 * returns true at once, without invoking the completion listener.
 */
package za.velretro.com.eventactions;

import za.velretro.com.Util.App;
import za.velretro.com.conn.ConnectionEventType;
import za.velretro.com.conn.ConnectionManager;

final class DisconnectAction extends BaseAction {
    public DisconnectAction(String n, Scope s, ConfigSource ds, boolean isSync) {
        super(n, s, ds, isSync);
    }

    @Override
    public final boolean execute(CompletionListener cl) {
        ConnectionManager.getInstance(App.getContext()).
                disconnect(ConnectionEventType.DISABLE);
        return true;
    }
}
