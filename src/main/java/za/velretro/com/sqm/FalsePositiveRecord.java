/*
 * Holds one false-positive report as string attributes and renders them as one XML record. Each
 * record gets its own file in the queue directory, named by the millisecond time it was made. The
 * uploader reads the files back from that directory. The time is the only run of digits in the
 * name, so SqmFileComparator orders the queue oldest first.
 */
package za.velretro.com.sqm;

import android.content.Context;

import java.io.File;

import za.velretro.com.Util.MemoryUtil;

/**
 * Record of a network that reported itself online while it was not (a false positive), queued
 * one file a record under SQM/Queued/FalsePositive.
 */
final class FalsePositiveRecord extends AttributeMap implements SqmRecord {

    static final String QUEUE_DIR = "Queued/FalsePositive";

    /**
     * Sets both which attributes go into the record and the order of their elements in the XML.
     */
    private static final String[] FIELDS = {"clientId", "sessionId", "connectionTime", "ssid",
            "accessPointMacAddress", "authMethod"};

    @Override
    public boolean appendFile() {
        return false;
    }

    @Override
    public boolean containsAttribute(String key) {
        return containsKey(key);
    }

    @Override
    public String getAtrributeValue(String key) {
        return (String) get(key);
    }

    @Override
    public String getFileName(Context context) {
        File dir = MemoryUtil.getSubDirectory(context, "SQM", QUEUE_DIR);
        // The millisecond time makes the file name, for example
        // sqm_falsepositive_1234567890123.xml.
        return new File(dir, "sqm_falsepositive_" + System.currentTimeMillis() + ".xml").toString();
    }

    @Override
    public String getSQMLogFileName(Context context) {
        return new File(context.getDir("SQM", 0), "sqm_falsepositive.xml").toString();
    }

    @Override
    public String getFormattedRecord(Context context) {
        StringBuilder fields = new StringBuilder();
        for (String field : FIELDS) {
            // Each field becomes an element named after it, so a clientId of c1 gives
            // <clientId>c1</clientId>.
            fields.append('<').append(field).append('>').append(getAttribute(field)).append("</").append(field).append('>');
        }
        return "<sqmList><falsePositive>" + fields + "</falsePositive></sqmList>";
    }

    @Override
    public String getRecType() {
        return "falsePositive";
    }

    @Override
    public String getSubRecType() {
        return null;
    }
}
