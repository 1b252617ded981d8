/*
 * Carries one task's outcome, either a transfer rate or ping output, plus a status flag. The field
 * that the chosen constructor does not set keeps its default, 0.0 or null.
 */
package za.velretro.com.v.quality;

import java.net.URL;

final class ServerResult {
    private double bytesPerSecond;
    private String pingOutput;
    private URL server;
    private boolean status;

    protected ServerResult(double bytesPerSecond, boolean status) {
        this.bytesPerSecond = bytesPerSecond;
        this.status = status;
    }

    protected ServerResult(String pingOutput, boolean status) {
        this.pingOutput = pingOutput;
        this.status = status;
    }

    public final double getBytesPerSecond() {
        return this.bytesPerSecond;
    }

    public final String getPingOutput() {
        return this.pingOutput;
    }

    public final URL getServer() {
        return this.server;
    }

    public final boolean getStatus() {
        return this.status;
    }

    /**
     * Neither constructor sets the server, so it stays null until this is called.
     */
    public final void setServer(URL value) {
        this.server = value;
    }
}
