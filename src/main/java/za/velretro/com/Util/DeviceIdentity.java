/*
 * Supplies device identity strings: a colon-joined list of android.os.Build fields, and an ID that
 * prefers the AES-encrypted Wi-Fi MAC address. When no usable MAC exists, the ID falls back to the
 * stored GUID or to a new random UUID.
 */
package za.velretro.com.Util;

import android.content.Context;
import android.os.Build;

import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import za.velretro.com.config.ApplicationPrefs;
import za.velretro.com.conn.wlan.WifiUtil;

public final class DeviceIdentity {

	public static String getDescription() {
		return String.format("%s:%s:%s:%s:%s:%s:%s:%s:%s:%s:%s", Build.BOARD, Build.BRAND, Build.DEVICE, Build.DISPLAY, Build.HOST, Build.ID, Build.MODEL, Build.PRODUCT,
				Build.TAGS, Build.TYPE, Build.USER);
	}

	public static String getSecuredDeviceId(Context context) {
		String securedDeviceID = null;
		try {
			String deviceId = WifiUtil.getMacAddress();
			// A null, empty or all-zero MAC counts as missing, so the fallback below is used.
			if (!StringUtils.isNullOrEmpty(deviceId) && !deviceId.equals("00:00:00:00:00:00")) {

				securedDeviceID = CryptoUtils.encryptDataUsingAESWithPasswordIV(deviceId);

			}
		} catch (NoSuchAlgorithmException e) {
			AppLogger.error("getSecuredDeviceId", "NoSuchAlgorithmException: ", e.getMessage());
		}
		if (StringUtils.isNullOrEmpty(securedDeviceID)) {
			String guid = ApplicationPrefs.getInstance(context).getGuid();
			// The new UUID is not stored here, so each call without a saved GUID returns a
			// different ID.
			if (guid == null) {
				securedDeviceID = UUID.randomUUID().toString();
			} else {
				securedDeviceID = guid;
			}
		}
		return securedDeviceID;
	}

}
