/*
 * Holds a network type fixed at construction and a mutable connection status, which stays null
 * until setConnectionStatus is first called.
 */
package za.velretro.com.conn;

import za.velretro.com.state.ConnectionState;
import za.velretro.com.state.NetworkType;

public class ConnectionInfo {

    protected final NetworkType networkType;
    /**
     * Protected and non-final so subclasses can read and update the status directly.
     */
    protected ConnectionState connectionStatus;

    public ConnectionInfo(final NetworkType type) {
        this.networkType = type;
    }

    public ConnectionState getConnectionStatus() {
        return this.connectionStatus;
    }

    public final NetworkType getNetworkType() {
        return this.networkType;
    }

    public void setConnectionStatus(final ConnectionState status) {
        this.connectionStatus = status;
    }
}
