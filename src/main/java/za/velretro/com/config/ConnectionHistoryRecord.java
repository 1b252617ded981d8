/*
 * A plain holder with one getter and setter per field and no checks. Setters store whatever they
 * are given, and fields never set keep Java's defaults of null, 0 or false.
 */
package za.velretro.com.config;

/**
 * One row of the connection history: the result of a connection to an access point.
 */
public final class ConnectionHistoryRecord {
    private String ssid;
    private String bssid;
    /**
     * Status and status code are separate ints with no range checks; the values they carry are up
     * to the callers.
     */
    private int connectionStatus;
    private int connectionStatusCode;
    private int connectMode;
    private String dirId;
    private int rtnStatus;
    private int requreAuth;
    private boolean exclusive;
    /**
     * Kept as text; no time format is enforced here.
     */
    private String timeStamp;

    public String getSsid() { return ssid; }
    public void setSsid(String ssid) { this.ssid = ssid; }
    public String getBssid() { return bssid; }
    public void setBssid(String bssid) { this.bssid = bssid; }
    public int getConnectionStatus() { return connectionStatus; }
    public void setConnectionStatus(int connectionStatus) { this.connectionStatus = connectionStatus; }
    public int getConnectionStatusCode() { return connectionStatusCode; }
    public void setConnectionStatusCode(int connectionStatusCode) { this.connectionStatusCode = connectionStatusCode; }
    /**
     * These accessors read and write connectMode despite the different name.
     */
    public int getConnect_mode() { return connectMode; }
    public void setConnect_mode(int connectMode) { this.connectMode = connectMode; }
    public String getDirId() { return dirId; }
    public void setDirId(String dirId) { this.dirId = dirId; }
    public int getRtnStatus() { return rtnStatus; }
    public void setRtnStatus(int rtnStatus) { this.rtnStatus = rtnStatus; }
    public int getRequreAuth() { return requreAuth; }
    public void setRequreAuth(int requreAuth) { this.requreAuth = requreAuth; }
    public boolean isExclusive() { return exclusive; }
    public void setExclusive(boolean exclusive) { this.exclusive = exclusive; }
    public String getTimeStamp() { return timeStamp; }
    public void setTimeStamp(String timeStamp) { this.timeStamp = timeStamp; }
}
