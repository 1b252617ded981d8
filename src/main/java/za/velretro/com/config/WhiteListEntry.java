package za.velretro.com.config;

/**
 * One whitelisted access point (ssid and numeric mac) with the time it was last looked up.
 */
public final class WhiteListEntry {
    private final String ssid;
    private final long mac;
    private long lastAccessTime;

    public WhiteListEntry(String ssid, long mac) {
        this.ssid = ssid;
        this.mac = mac;
        // A new entry counts as just accessed, so its access time starts at its creation time.
        updateAccessTime();
    }

    public final void updateAccessTime() {
        lastAccessTime = System.currentTimeMillis();
    }

    public final long getLastAccessTime() {
        return lastAccessTime;
    }
}
