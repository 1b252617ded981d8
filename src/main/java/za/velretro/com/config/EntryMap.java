package za.velretro.com.config;

import java.util.HashMap;

/**
 * Whitelist cache keyed by "ssid:mac".
 */
final class EntryMap extends HashMap<String, WhiteListEntry> {
}
