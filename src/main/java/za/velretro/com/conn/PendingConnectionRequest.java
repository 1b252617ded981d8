package za.velretro.com.conn;

import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.state.ConnectionOrigin;

/** Connection request descriptor
 * <p>
 * Descriptor which retains state of a pending connection request.
 */
public final class PendingConnectionRequest {

    private final ConnectionOrigin connectionMode;
    private final WiFiNetwork network;

    /**
     * Either argument may be null; toString assumes the network is set.
     */
    public PendingConnectionRequest(WiFiNetwork network, ConnectionOrigin connectionOrigin) {
        this.connectionMode = connectionOrigin;
        this.network = network;
    }
    /** getter for enum that defines source of a request
     * @return request origin
     */
    public final ConnectionOrigin getConnectionMode() {
        return this.connectionMode;
    }
    /** Accessor method 
     * Access the network of interest for this connect
     */
    public final WiFiNetwork getNetwork() {
        return this.network;
    }

    @Override
    public final String toString() {
        StringBuffer str = new StringBuffer();
        // Throws NullPointerException if the request was built with a null network.
        str.append("Pending connection request info: ").append(this.network.toString());
        return str.toString();
    }

}
