/*
 * Turns connection events into RTN messages and hands them to RtnMessageProcessor. One instance,
 * bound to the application context, subscribes two listeners to the event bus when it is first
 * created. sendRTNMessage builds an RtnRequest from the message id, error code, credentials,
 * stored key header, app version and current Wi-Fi details. It then runs an RtnSendTask either on
 * the caller's thread or on one background thread.
 */
package com.evtavia.rtn;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import za.velretro.com.bus.EventCenter;
import za.velretro.com.config.ApplicationPrefs;
import za.velretro.com.config.ConfigManager;
import za.velretro.com.events.OMConnectionProgressEvent;
import za.velretro.com.events.OMRtnRequestEvent;

/**
 * The RTN client: reports the progress of connections to networks that need a login, and asks
 * the RTN service to check credentials, one RtnRequest a message. Answers come back on the event
 * bus as OMRtnResponseEvent.
 */
public final class MessagingClient {

    /**
     * Created lazily by getInstance and never cleared, so the bus subscriptions made in the
     * constructor last as long as the process.
     */
    private static MessagingClient instance;

    final Context context;
    final RtnMessageProcessor messageProcessor = new RtnMessageProcessor();
    /**
     * A single-thread executor, so asynchronous messages go out one at a time, in the order they
     * were queued.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();

    private MessagingClient(Context context) {
        this.context = context;
        EventCenter eventCenter = EventCenter.getInstance();
        // Only getInstance calls this constructor, and only once, so each listener is subscribed a
        // single time.
        eventCenter.subscribe(OMConnectionProgressEvent.class, new ConnectionProgressListener(this, (byte) 0));
        eventCenter.subscribe(OMRtnRequestEvent.class, new RtnRequestEventListener(this, (byte) 0));
    }

    public static synchronized MessagingClient getInstance(Context context) {
        if (instance == null) {
            // The application context is kept rather than the caller's, so the singleton does not
            // hold on to a screen.
            instance = new MessagingClient(context.getApplicationContext());
        }
        return instance;
    }

    /** The RTN user id as logged: the client's id with the subscriber it runs for. */
    public static String buildRtnUsid(String rtnUsid, String subscriberId) {
        // For example, "abc" and "123" give "abc:123"; a null part becomes the text "null" through
        // string concatenation.
        return rtnUsid + ":" + subscriberId;
    }

    /**
     * Sends one message; a synchronous one is answered before this returns. Nothing is sent while
     * the profile turns RTN off.
     */
    public void sendRTNMessage(int msgId, RtnErrorCode errorCode, String user, String pass, Boolean sync) {
        // Checked before the request is built, so a disabled profile also skips the package and
        // Wi-Fi lookups.
        if (ConfigManager.getInstance(this.context).getIsRTNDisabled()) {
            return;
        }
        RtnSendTask task = new RtnSendTask(this, buildRequest(msgId, errorCode, user, pass));
        // A null sync counts as asynchronous.
        if (sync != null && sync.booleanValue()) {
            task.run();
        } else {
            this.sender.execute(task);
        }
    }

    private RtnRequest buildRequest(int msgId, RtnErrorCode errorCode, String user, String pass) {
        RtnRequest request = new RtnRequest();
        request.msgId = msgId;
        request.errorCode = errorCode;
        // connected is true only for Success; every other code reports not connected.
        request.connected = errorCode == RtnErrorCode.Success;
        request.userName = user;
        request.password = pass;
        RTNMessageHeader header = ApplicationPrefs.getInstance(this.context).getRTNKeyHeader();
        // With no stored header, dialerId stays null and counter stays 0.
        if (header != null) {
            request.dialerId = header.getMeta();
            request.counter = header.getDialserCounter();
        }
        try {
            request.omVersion = this.context.getPackageManager()
                    .getPackageInfo(this.context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty version is sent rather than null when the package lookup fails.
            request.omVersion = "";
        }
        WifiManager wifi = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi != null ? wifi.getConnectionInfo() : null;
        // With no connection info, the MACs, SSID and IP stay null and rssi stays 0.
        if (info != null) {
            request.clientMac = info.getMacAddress();
            request.apMac = info.getBSSID();
            // Android wraps a UTF-8 SSID in quotes; they are removed, so "\"Cafe\"" becomes Cafe.
            request.ssid = info.getSSID() == null ? "" : info.getSSID().replace("\"", "");
            request.rssi = info.getRssi();
            int ip = info.getIpAddress();
            // getIpAddress packs IPv4 with the first octet in the lowest byte; for example
            // 0x0101A8C0 becomes 192.168.1.1.
            request.clientIp = String.format(Locale.US, "%d.%d.%d.%d", ip & 0xff, (ip >> 8) & 0xff,
                    (ip >> 16) & 0xff, (ip >> 24) & 0xff);
        }
        return request;
    }
}
