/*
 * A NetworkKey plus the wall-clock time of its last access, which BlacklistNetworkStore uses to
 * expire idle cache entries.
 */
package za.velretro.com.config;

public final class CachedNetwork extends NetworkKey {

    protected long lastAccessTime;

    public CachedNetwork(String ssid, String mac) {
        super(ssid, mac);
    }

    public final long getLastAccessTime() {
        return this.lastAccessTime;
    }

    public final void updateAccessTime() {
        this.lastAccessTime = System.currentTimeMillis();
    }
}
