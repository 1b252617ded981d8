/*
 * Chooses which lock channel WifiStateMachine acquires or releases.
 */
package za.velretro.com.conn.wlan;

public enum WifiLockType {
	WIFI_FULLPOWER_LOCK, WIFI_SCAN_LOCK;

}
