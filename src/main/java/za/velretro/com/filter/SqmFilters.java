package za.velretro.com.filter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import za.velretro.com.sqm.SqmRecord;

/**
 * The SQM filters of the profile (SQMFilters.xml, read by config.SqmFilterConfig): record types,
 * or record sub-types, that are not recorded, and attribute values overwritten in the records of
 * a type before they are written.
 */
public final class SqmFilters {

    private static SqmFilters instance;

    /**
     * Keys are "type/subtype", or "type/" for a whole type, as built by key.
     */
    private final Set<String> disabled = new HashSet<>();
    private final Map<String, Map<String, String>> overwrites = new HashMap<>();

    private SqmFilters() {
    }

    public static synchronized SqmFilters getInstance() {
        if (instance == null) {
            instance = new SqmFilters();
        }
        return instance;
    }

    public final synchronized void clear() {
        this.disabled.clear();
        this.overwrites.clear();
    }

    /** Turns recording off for recType, or for one of its sub-types when subRecType is given. */
    public final synchronized void disableRecording(String recType, String subRecType) {
        // A null subRecType disables the whole type.
        this.disabled.add(key(recType, subRecType));
    }

    /**
     * A later value for the same type and name replaces the earlier one.
     */
    public final synchronized void overwriteAttribute(String recType, String name, String value) {
        Map<String, String> attributes = this.overwrites.get(recType);
        if (attributes == null) {
            attributes = new HashMap<>();
            this.overwrites.put(recType, attributes);
        }
        attributes.put(name, value);
    }

    public final synchronized boolean isRecordingDisabled(SqmRecord record) {
        // A record is skipped when its whole type is off, or when its exact type and sub-type pair
        // is off.
        return this.disabled.contains(key(record.getRecType(), null))
                || this.disabled.contains(key(record.getRecType(), record.getSubRecType()));
    }

    public final synchronized void applyFilter(SqmRecord record) {
        Map<String, String> attributes = this.overwrites.get(record.getRecType());
        if (attributes != null) {
            for (Map.Entry<String, String> attribute : attributes.entrySet()) {
                // Only attributes the record already has are overwritten. None are added.
                if (record.containsAttribute(attribute.getKey())) {
                    record.setAttribute(attribute.getKey(), attribute.getValue());
                }
            }
        }
    }

    private static String key(String recType, String subRecType) {
        // Example: ("client", null) gives "client/" and ("client", "x") gives "client/x". A null
        // recType gives "null/".
        return recType + "/" + (subRecType == null ? "" : subRecType);
    }
}
