/*
 * Value holder pairing an SSID with an expiry time and the origin of the connection request, along
 * with its owning connection manager.
 */
package za.velretro.com.conn;

import android.text.format.DateFormat;

import za.velretro.com.state.ConnectionOrigin;

public final class LazySsid {

    public String ssid;
    public long expirationMillis;
    public ConnectionOrigin mode;

    public LazySsid(final ConnectionManager connectionManager, final String ssid, final long expiryMillis, final ConnectionOrigin mode) {
        this.connectionManager = connectionManager;
        this.expirationMillis = 0L;
        this.mode = ConnectionOrigin.UNINITIALIZED;

        // With a null ssid the other arguments are dropped, so expiry stays 0 and mode stays
        // UNINITIALIZED.
        if (ssid != null) {
            this.ssid = ssid;
            this.expirationMillis = expiryMillis;
            this.mode = mode;
        }
    }

    @Override
    public final String toString() {
        // Formatted in local time; an expiry of 0 prints the epoch start shifted to the device
        // time zone.
        final CharSequence expMillis = DateFormat.format("yyyy/MM/dd HH:mm:ss", this.expirationMillis);
        return "Lazy ssid:" + this.ssid + " expiration:" + expMillis.toString() + " mode:" + this.mode.toString();
    }

    final ConnectionManager connectionManager;
}
