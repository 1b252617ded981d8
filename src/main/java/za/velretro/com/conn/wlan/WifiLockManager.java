package za.velretro.com.conn.wlan;

import android.net.wifi.WifiManager;

import za.velretro.com.Util.AppLogger;

/**
 * Helper class for managing wifi locks. Upon creation the instance creates a wifi lock of the given
 * type. {@code acquire} takes the lock if it is not already held. Upon {@code release} call
 * the lock will be returned to the OS.
 */

@SuppressWarnings({"WeakerAccess", "unused"})
public final class WifiLockManager {

	final WifiConnectionManager manager;

	private final String tag;
	private WifiManager.WifiLock wifiLock;

	// The lock is created once here; acquire and release reuse it, and a null lock makes both
	// return false.
	public WifiLockManager(WifiConnectionManager manager, int wifiMode) {
		this.manager = manager;
		this.tag = "OM.WifiLockManager";
		this.wifiLock = manager.wifiManager.createWifiLock(wifiMode, tag);
	}

	// Returns whether the lock is held afterward, so a lock already held still reports true.
	public final boolean acquire() {
		boolean lockAcquired = false;
		if (wifiLock != null) {
				AppLogger.info(tag, "Lock :" + wifiLock.toString());
				if (!wifiLock.isHeld()) {
					AppLogger.info(tag, "Acquiring lock");
					wifiLock.acquire();
				}
				lockAcquired = wifiLock.isHeld();
		}
		AppLogger.info(tag, "Lock Acquired? " + lockAcquired);
		return lockAcquired;
	}

	// Returns true when the lock is not held afterward, including when it was never acquired.
	public final boolean release() {
		boolean lockReleased = false;
		if (wifiLock != null) {
			AppLogger.info(tag, "Lock :" + wifiLock.toString());
				if (wifiLock.isHeld()) {
					AppLogger.info(tag, "Releasing lock");
					wifiLock.release();
				}
				lockReleased = !wifiLock.isHeld();
		}
		AppLogger.info(tag, "Lock Released? " + lockReleased);
		return lockReleased;
	}
}
