/*
 * Keeps one connection-quality record, fills it from connection test statistics and uploads it as
 * XML. At construction it hooks up two listeners. The test listener calls recordConnectionQuality
 * and then sendConnectionQualityRecord when a test ends. The resend listener calls
 * sendConnectionQualityRecord again when connectivity returns online. A send formats the record
 * into lastRecord and posts it only when the activated state is 2 and the text differs from the
 * copy on disk. The uploader rewrites that copy after a 200 response. getInstance builds one
 * instance lazily; each direct construction subscribes another pair of listeners.
 */
package za.velretro.com.sqm;

import android.content.Context;

import java.net.URL;

import za.velretro.com.Util.App;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.StringUtils;
import za.velretro.com.bus.EventCenter;
import za.velretro.com.config.ApplicationPrefs;
import za.velretro.com.config.ConfigManager;
import za.velretro.com.conn.SessionId;
import za.velretro.com.dispatch.ActionEvent;
import za.velretro.com.dispatch.EventListener;
import za.velretro.com.dispatch.EventManager;
import za.velretro.com.events.OMConnectivityEvent;
import za.velretro.com.filter.SqmFilters;
import za.velretro.com.v.quality.ConnectionStatistics;

public final class SqmConnectionQualityHelper {
    static String TAG = "OM.SQMConnectionQualityHelper";
    /**
     * Formatted XML of the latest send attempt; empty until then, which the resend listener
     * checks. The uploader writes it to disk on success.
     */
    String lastRecord;
    ConnectionQualityRecord record;
    private EventListener connectionTestListener;
    private static SqmConnectionQualityHelper instance;
    
    public SqmConnectionQualityHelper() {
        super();
        connectionTestListener = new ConnectionTestListener(this, ActionEvent.class);
        lastRecord = "";
        record = new ConnectionQualityRecord();
        EventCenter.getInstance().subscribe(OMConnectivityEvent.class, new ConnectionQualityResendListener(this, (byte) 0));
        EventManager.getInstance().attachListener(connectionTestListener);
    }
    
    final void setRecordAttribute(String name, String value) {
        this.record.setAttribute(name, value);
    }
    
    /**
     * Fills the connection quality record from the statistics of a connection test.
     */
    final void recordConnectionQuality(ConnectionStatistics stats, boolean cancelled) {
        Context context = App.getContext();
        // Each average is narrowed to int by its cast, so a fractional average such as 12.9 is
        // stored as 12.
        int downloadRate = (int) stats.getAverageDownloadRate();
        int uploadRate = (int) stats.getAverageUploadRate();
        int latency = (int) stats.getAverageRttTime();
        int packetLoss = stats.getPacketLossPercentage();
        String downloadRateValue = Integer.toString(downloadRate);
        String uploadRateValue = Integer.toString(uploadRate);
        String latencyValue = Integer.toString(latency);
        String packetLossValue = Integer.toString(packetLoss);
        // An empty string for a missing server makes addAttribute omit that element from the XML.
        String downloadServer = "";
        URL bestServer = stats.getBestServer();
        if (bestServer != null) {
            downloadServer = bestServer.toString();
        }
        String uploadServer = "";
        URL uploadServerUrl = stats.getUploadServer();
        if (uploadServerUrl != null) {
            uploadServer = uploadServerUrl.toString();
        }
        String clientId = ApplicationPrefs.getInstance(context).getClientID();
        String profileId = ConfigManager.getInstance(context).getProfileID();
        String companyId = ConfigManager.getInstance(context).getCompanyID();
        String sessionId = SessionId.getCurrentSessionId();
        ConnectionMode connectionMode = ConnectionMode.Internet;
        // Starts as Failed. Cancellation overrides everything, and Success needs all three phases
        // to pass. For example, latency and download passing but upload failing gives Failed.
        String testStatus = TestResult.Failed.toString();
        if (cancelled) {
            testStatus = TestResult.Cancelled.toString();
        } else if (stats.isLatencyTestSuccessful() && stats.isDownloadTestSuccessful() && stats.isUploadTestSuccessful()) {
            testStatus = TestResult.Success.toString();
        }
        if (record != null) {
            setRecordAttribute("clientId", clientId);
            setRecordAttribute("companyId", companyId);
            setRecordAttribute("profileId", profileId);
            setRecordAttribute("sessionId", sessionId);
            setRecordAttribute("time", StringUtils.getCurrentTimeInUTC());
            setRecordAttribute("downloadRate", downloadRateValue);
            setRecordAttribute("uploadRate", uploadRateValue);
            setRecordAttribute("latency", latencyValue);
            setRecordAttribute("packetLoss", packetLossValue);
            // Uses the config package's ConnectionMode, not this package's enum of the same name.
            setRecordAttribute("testMode", za.velretro.com.config.ConnectionMode.Manual.toString());
            setRecordAttribute("testStatus", testStatus);
            setRecordAttribute("downloadServer", downloadServer);
            setRecordAttribute("uploadServer", uploadServer);
            setRecordAttribute("connectionMode", connectionMode.toString());
        }
    }
    
    /**
     * Formats the record and uploads it when the app is activated and the record
     * differs from the one last stored on disk.
     */
    final void sendConnectionQualityRecord() {
        // Set before the filter check so isRecordingDisabled and the log line see the
        // connectionQuality type.
        record.setRecType("connectionQuality");
        if (SqmFilters.getInstance().isRecordingDisabled(record)) {
            AppLogger.i(TAG, "SQMFilters has turned off recording of  " + record.getRecType());
            return;
        }
        // Filters run before formatting, so any change they make is part of both the comparison
        // and the upload.
        SqmFilters.getInstance().applyFilter(record);
        int activatedState = ApplicationPrefs.getInstance(App.getContext()).getAppActivatedState();
        // Updated before the activation check, so the resend listener can retry a record that was
        // skipped while the app was not activated.
        lastRecord = record.getFormattedRecord(App.getContext());
        if (activatedState == 2) {
            // ReadFromDisk returns "" when the file is missing or unreadable, so a first record
            // always differs and gets sent.
            String LastQuality = SqmDataCollector.getInstance(App.getContext()).ReadFromDisk(record);
            if (!lastRecord.equals(LastQuality)) {
                String sqmClientUrl = ConfigManager.getInstance(App.getContext()).getSqmConnectionQualityUrl();
                if (!StringUtils.isNullOrEmpty(sqmClientUrl)) {
                    AppLogger.i(TAG, "Sending connection quality record");
                    // A fresh uploader and HTTP client for each send; the uploader keeps this
                    // helper to store the record after a 200 status.
                    ConnectionQualityUploader client = new ConnectionQualityUploader(this, "ExampleSQM");
                    client.getHttpClient().setContentType("text/xml");
                    // The stored copy is written once the collector has taken the record.
                    client.sendHttpRequest(sqmClientUrl, 1, lastRecord);
                } else {
                    AppLogger.e(TAG, "SQM client URL is null");
                }
                // Logged whenever the record differs from the stored copy, even when no URL is
                // configured.
                AppLogger.i(TAG, lastRecord);
            }
        }
    }
    
    public static SqmConnectionQualityHelper getInstance() {
        if (instance == null) {
            instance = new SqmConnectionQualityHelper();
        }
        return instance;
    }
}
