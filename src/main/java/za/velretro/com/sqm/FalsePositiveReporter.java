/*
 * Builds false-positive records from a connection's accumulator and queues them, then later
 * uploads that queue. The two halves share nothing but the queue directory.
 * createFalsePositiveRecord hands each record to SqmDataCollector. sendFalsePositiveRecords points
 * SqmUploader at SQM/Queued/FalsePositive, the directory that FalsePositiveRecord.getFileName
 * places its files in.
 */
package za.velretro.com.sqm;

import android.content.Context;

import za.velretro.com.Util.App;
import za.velretro.com.accumulator.Accumulator;
import za.velretro.com.config.ConfigManager;
import za.velretro.com.conn.SessionId;

/**
 * Turns a false-positive connection's accumulator into a queued SQM record, and sends the queued
 * records to the profile's SQM false-positive URL (each file is removed once the server takes it).
 */
final class FalsePositiveReporter {

    private static FalsePositiveReporter instance;

    private final Context context;

    private FalsePositiveReporter(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that concurrent first calls create a single instance, which binds the
     * application context taken from App.
     */
    static synchronized FalsePositiveReporter getInstance() {
        if (instance == null) {
            instance = new FalsePositiveReporter(App.getContext());
        }
        return instance;
    }

    final void createFalsePositiveRecord(Accumulator sqmData) {
        if (sqmData == null) {
            return;
        }
        FalsePositiveRecord record = new FalsePositiveRecord();
        record.setAttribute("clientId", sqmData.getValue("clientId"));
        // The session id comes from the current session rather than from the accumulator, so it is
        // the session at the moment the record is made.
        record.setAttribute("sessionId", SessionId.getCurrentSessionId());
        record.setAttribute("connectionTime", sqmData.getValue("ConnectionStartTime"));
        Accumulator networkInfo = sqmData.getAccumulator("NetworkInfo");
        // Without a NetworkInfo child, the ssid, access point MAC and auth method attributes are
        // never set on the record.
        if (networkInfo != null) {
            record.setAttribute("ssid", networkInfo.getValue("ssid"));
            record.setAttribute("accessPointMacAddress", networkInfo.getValue("accessPointMacAddress"));
            record.setAttribute("authMethod", networkInfo.getValue("authMethod"));
        }
        SqmDataCollector.getInstance(this.context).WriteSQMRecord(record);
    }

    final void sendFalsePositiveRecords() {
        String url = ConfigManager.getInstance(this.context).getSqmFalsePositiveUrl();
        // With no URL configured, nothing is sent and the files stay queued for a later call.
        if (url != null && url.length() > 0) {
            new SqmUploader(this.context, url).uploadRecords("SQM", FalsePositiveRecord.QUEUE_DIR);
        }
    }
}
