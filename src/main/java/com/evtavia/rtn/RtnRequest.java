package com.evtavia.rtn;

import android.os.Build;

/**
 * One RTN message: which message it is, the connection it reports on and, for the credential
 * check, the credentials.
 */
public class RtnRequest {
    public int msgId;
    public String dialerId;
    public int counter;
    public boolean connected;
    public RtnErrorCode errorCode;
    public String omVersion;
    /**
     * The same value for every request from this client.
     */
    public String clientPlatform = "Android";
    public String clientMac;
    public String apMac;
    public String clientIp;
    public String ssid;
    public int rssi;
    /** "lat,lng", empty when not known. */
    public String location = "";
    public String locationSource = "";
    /**
     * These start empty rather than null, so fields a caller never sets still go out as text.
     */
    public String rtnUsid = "";
    public String subscriberId = "";
    public String userName;
    public String password;

    /**
     * Read from the device on each call, not stored in the request.
     */
    public String getOSVersion() {
        return Build.VERSION.RELEASE;
    }
}
