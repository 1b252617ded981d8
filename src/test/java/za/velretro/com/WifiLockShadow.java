package za.velretro.com;

import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * Robolectric's Wi-Fi lock with a toString: the framework's reads a binder that Robolectric's lock
 * lacks, and WifiLockManager logs the lock on every acquire and release.
 */
@Implements(WifiManager.WifiLock.class)
public class WifiLockShadow extends ShadowWifiManager.ShadowWifiLock {
    @Implementation
    @Override
    public String toString() {
        // Only isHeld() is read, which Robolectric's lock tracks itself, so no binder is touched
        // when the lock is logged.
        return "WifiLock{held=" + isHeld() + "}";
    }
}
