package za.velretro.com.config;

import java.util.HashMap;

/**
 * {@code IpassRecordMap} - cache of network record lists keyed by ssid and encryption.
 */
public final class IpassRecordMap extends HashMap<String, AccessTrackedList> { }
