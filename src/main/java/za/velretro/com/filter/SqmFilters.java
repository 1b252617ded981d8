package za.velretro.com.filter;

import java.util.ArrayList;
import java.util.List;

import za.velretro.com.sqm.SqmRecord;

/**
 * The SQM filters of the profile (Custom/SQMFilters.xml, read by config.SqmFilterConfig): a filter
 * turns off the recording of a record type, or overwrites attributes of it before it is written.
 */
public final class SqmFilters {
    private static SqmFilters instance;
    private final List<String[]> disabled = new ArrayList<String[]>();
    private final List<String[]> attributes = new ArrayList<String[]>();

    public static synchronized SqmFilters getInstance() {
        if (instance == null) {
            instance = new SqmFilters();
        }
        return instance;
    }

    public final synchronized void clear() {
        disabled.clear();
        attributes.clear();
    }

    /** A null sub type matches every sub type. */
    public final synchronized void disableRecording(String recType, String subRecType) {
        disabled.add(new String[] { recType, subRecType });
    }

    public final synchronized void overwriteAttribute(String recType, String name, String value) {
        attributes.add(new String[] { recType, name, value });
    }

    public final synchronized boolean isRecordingDisabled(SqmRecord record) {
        for (String[] filter : disabled) {
            if (filter[0].equals(record.getRecType())
                    && (filter[1] == null || filter[1].equals(record.getSubRecType()))) {
                return true;
            }
        }
        return false;
    }

    public final synchronized void applyFilter(SqmRecord record) {
        for (String[] filter : attributes) {
            if (filter[0].equals(record.getRecType()) && record.containsAttribute(filter[1])) {
                record.setAttribute(filter[1], filter[2]);
            }
        }
    }
}
