/*
 * An untyped HashMap subclass that holds BlacklistNetworkStore's cached records by string key.
 */
package za.velretro.com.config;

import java.util.HashMap;

public final class CacheMap extends HashMap { }
