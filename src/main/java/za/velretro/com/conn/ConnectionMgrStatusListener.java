/*
 * Callback for status changes: an integer status code plus an untyped payload.
 */
package za.velretro.com.conn;

public interface ConnectionMgrStatusListener {

    public void onConnectionMgrStatusNotify(final int statusOfConnectionMgr, final Object status);
}
