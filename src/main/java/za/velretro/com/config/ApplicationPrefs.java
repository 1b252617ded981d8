/*
 * Keeps the app's settings in the default shared preferences and in a separate "exclusivesPref"
 * file, behind one lazily built instance. getInstance reads the activation, simulation and version
 * flags into fields once, and the matching setters write both the field and the preference. Most
 * other getters and setters read or write a preference on each call. The dialer id is fetched by
 * requestClientId through ClientIdCallback, with the static clientIdState shared between the two
 * classes to stop repeat requests. The RTN key is stored encrypted together with a byte-swapped,
 * hex-encoded secret key, and getRTNKey reverses those steps.
 */
package za.velretro.com.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.evtavia.rtn.RTNJniHelper;
import com.evtavia.rtn.RTNKey;
import com.evtavia.rtn.RTNMessageHeader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

import za.velretro.com.R;
import za.velretro.com.Util.App;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.CryptoHelper;
import za.velretro.com.Util.HexCodec;
import za.velretro.com.Util.StoragePaths;
import za.velretro.com.Util.StringUtils;

/** Application settings are handled here */
public final class ApplicationPrefs {
	/** Singleton instance of this object */
	private static ApplicationPrefs instance = null;
	/**
	 * Context taken from the first getInstance call and used for every preference access
	 * afterwards.
	 */
	Context context;

	/** True when there is no network type, no device id and no phone */
	private boolean wifiOnly;

	/** When this flag set via testability, values will be overidden */
	private boolean simulateWifiOnly;

	/** When this flag set via testability, values will be overidden */
	private boolean simulateEclair;

	/**
	 * Loaded from "client_activated" only when the instance is built; no setter in this class
	 * updates it.
	 */
	private boolean clientActivated;

	private boolean configUpdated;
	/**
	 * Loaded from "app_data_version" only when the instance is built and returned unchanged by
	 * getAppDataVersionCode.
	 */
	private int appDataVersion;

	/**
	 * Mirrors "activated_state"; setActivatedState updates this field and the preference together,
	 * so the getter needs no reload.
	 */
	private int activatedState;



	private ApplicationPrefs(Context aContext) {
		this.context = aContext;

		// The phone type is read outside the try because only the network type and device id calls
		// are caught.
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		int networkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
		int phoneType = tm.getPhoneType();
		String imei = null;
		// Since Android 10 the device id (and since 11 the network type) is refused to apps
		// without the privileged phone-state permission; the client then counts as having none.
		try {
			networkType = tm.getNetworkType();
			imei = tm.getDeviceId();
		} catch (SecurityException e) {
			AppLogger.i("OM.ApplicationPrefs", "phone state not readable: " + e.getMessage());
		}

		AppLogger
				.i("OM.ApplicationPrefs",
						String.format(
								"networkType=%d phoneType=%d deviceId=%s",
								networkType, phoneType, imei));

		// All three tests must pass: with an unknown network type, a null or empty device id and
		// PHONE_TYPE_NONE the device is Wi-Fi only, while a known network type alone is enough to
		// make it false.
		wifiOnly = (networkType == TelephonyManager.NETWORK_TYPE_UNKNOWN && StringUtils.isNullOrEmpty(imei) && (phoneType == TelephonyManager.PHONE_TYPE_NONE));

		// SDK levels below 8 count as pre-Froyo.
		if (Build.VERSION.SDK_INT < 8)
			preFroyo = true;
		else
			preFroyo = false;
	}

	/**
	 * Fixed at construction from the SDK level; isPreFroyo also returns true when simulateEclair
	 * is set.
	 */
	private boolean preFroyo;

	/**
	 * Builds a separate flag key for each plan, for example plan 7 gives "UsageCapWarned7".
	 */
	private static String usageCapWarnedKey(int planId) {
		return String.format("UsageCapWarned%d", planId);

	}

	/**
	 * Maps 0, 1 and 2 to names and any other value, for example 3 or -1, to "?".
	 */
	public static String getAppActivatedStateString(int state) {
		String activatedStateStringArray[] = { "NOT_ACTIVATED",
				"ACTIVATED_DEFAULT", "ACTIVATED_COMPLETE" };

		if ((state >= 0) && (state < activatedStateStringArray.length))
			return activatedStateStringArray[state];
		else
			return "?";
	}

	/**
	 * swap the first and the sixth byte in array
	 * 
	 * @param key
	 *            array to swap in
	 * @return swapped array
	 */
	private static byte[] swapBytes(byte[] key) {
		// Swaps in place and returns the same array, so applying it twice restores the original;
		// the array needs at least six bytes.
		byte intermediate = key[5];
		key[5] = key[0];
		key[0] = intermediate;
		return key;
	}

	/**
	 * Returns everything after "dialer_id=" with newlines removed, for example
	 * "x\ndialer_id=12345\n" gives "12345", and updates the shared clientIdState as a side effect.
	 */
	static String parseDialerId(String dataString) {
		synchronized (dataString) {
			String clientID = null;

			if (!StringUtils.isNullOrEmpty(dataString)) {
				// The marker may appear anywhere; the id always runs from just after it to the end
				// of the string.
				int pSearch = dataString.indexOf("dialer_id=");
				if (pSearch >= 0) {
					// The offset 10 is the length of "dialer_id=".
					String debugstring = dataString.substring(pSearch + 10,
							dataString.length()).replaceAll("\n", "");

					clientID = debugstring;
					// RECEIVED_CLIENT_ID makes requestClientId skip any later request.
					clientIdState = ClientIdState.RECEIVED_CLIENT_ID;
				} else {
					clientID = null;
					// Going back to INIT lets the next requestClientId call try again.
					clientIdState = ClientIdState.INIT;
				}
			} else {
				AppLogger
						.i("OM.ApplicationPrefs",
								"empty response data while parsing dialer id");
				clientIdState = ClientIdState.INIT;
			}
			return clientID;
		}
	}

	/** Stores the dialer id in the default preferences */
	static void saveDialerId(Context context, String dialerId) {
		Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
		ed.putString("dialerId", dialerId);
		ed.commit();
	}

	/** Posts the profile id to the dialer id URL unless a request is running or an id was received */
	synchronized void requestClientId() {
		// Only INIT allows a new request, so a request in flight or an id already received is not
		// requested twice.
		if (clientIdState != ClientIdState.RETRIEVING_CLIENT_ID
				&& clientIdState != ClientIdState.RECEIVED_CLIENT_ID) {
			// The state is set before the URL check, so with an empty URL it stays
			// RETRIEVING_CLIENT_ID and later calls are skipped.
			clientIdState = ClientIdState.RETRIEVING_CLIENT_ID;
			String dialerIdUrl = ConfigManager.getInstance(context).getDialerIdUrl();
			if (!StringUtils.isNullOrEmpty(dialerIdUrl)) {
				ClientIdCallback callback = new ClientIdCallback(this, StoragePaths.appTag);
				callback.getHttpClient().setContentType("application/x-www-form-urlencoded");
				// The reply comes back in ClientIdCallback.httpInterfaceCallback, which checks
				// this state before passing the data on.
				callback.sendHttpRequest(dialerIdUrl, 1,
						String.format("profileid=%s", ConfigManager.getInstance(context).getProfileID()));
			} else {
				AppLogger.e("OM.ApplicationPrefs", "invalid dialer id URL");
			}
		} else {
			AppLogger.i("OM.ApplicationPrefs", "state: " + clientIdState.toString());
		}
	}

	/**
	 * Created by getRelay; building it stores the context in MessageRelay's static field.
	 */
	private static MessageRelay relay = null;

	/**
	 * Shared with ClientIdCallback, which resets it to INIT on a non-200 reply.
	 */
	static ClientIdState clientIdState = ClientIdState.INIT;
	/**
	 * Later calls return the first instance and ignore their context argument.
	 */
	public static ApplicationPrefs getInstance(Context context) {
		if (instance != null) {
			return instance;
		} else {
			instance = new ApplicationPrefs(context);
			// The simulation flags are restored from the values simulate persisted.
			instance.simulateEclair = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("SimulateEclair", false);
			instance.simulateWifiOnly = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("SimulateWifiOnly", false);

			instance.clientActivated = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("client_activated", false);

			instance.configUpdated = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("config_updated", false);
			instance.appDataVersion = PreferenceManager.getDefaultSharedPreferences(context).getInt("app_data_version", 0);

			instance.activatedState = PreferenceManager.getDefaultSharedPreferences(context).getInt("activated_state", 0);
		}
		return instance;
	}


	/**
	 * Callers run this before MessageRelay's static send methods so that the relay, and with it
	 * its context, exists.
	 */
	static MessageRelay getRelay(Context context) {
		if (relay == null) {
			relay = new MessageRelay(context);
		}
		return relay;
	}

	/**
	 * Keys are compared ignoring case, so "Home" is not added when "HOME" is already stored.
	 */
	public final void appendExclusiveNetwork(String key) {
		AppLogger.ui("OM.ApplicationPrefs",
				"appendExclusiveNetwork(" + key + ")");

		SharedPreferences settings = context.getSharedPreferences("exclusivesPref",
				Context.MODE_PRIVATE);

		JSONArray jArray = null;

		String exclusiveNetworks =
				settings.getString("exclusiveNetworks",
						"[]");

		try {
			// Stored as a JSON array string; a missing entry reads as "[]", an empty list.
			jArray = new JSONArray(exclusiveNetworks);

			// Already in the list?
			for (int i = 0; i < jArray.length(); i++)
				if (jArray.getString(i).equalsIgnoreCase(key))
					return;

			// Doesn't exist so add it to list
			jArray.put(key);
			SharedPreferences.Editor ed = settings.edit();
			ed.putString("exclusiveNetworks",
					jArray.toString());

			AppLogger.ui("OM.ApplicationPrefs", "exclusivelist: " + jArray.toString());

			ed.commit();
		} catch (JSONException e) {
			// On a parse failure nothing is written, so the stored value is left unchanged.
			AppLogger.e("OM.ApplicationPrefs", "appendExclusiveNetwork exception to parse");
		}

		return;
	}

	public final void cleanExclusiveNetwork() {
		AppLogger.ui("OM.ApplicationPrefs", "cleanExclusiveNetwork()");

		SharedPreferences settings = context.getSharedPreferences("exclusivesPref",
				Context.MODE_PRIVATE);

		SharedPreferences.Editor ed = settings.edit();
		// Writes an empty JSON array rather than removing the key; readers get the same empty list
		// either way.
		ed.putString("exclusiveNetworks", "[]");
		ed.commit();
	}

	public final void clearPrefs() {
		Editor prefsEd = PreferenceManager.getDefaultSharedPreferences(context).edit();
		// Clears only the default preferences; the "exclusivesPref" file is left alone.
		prefsEd.clear();
		prefsEd.commit();
	}

	public final void deleteExclusiveNetworks(String delete) {
		AppLogger.ui("OM.ApplicationPrefs",
				"deleteExclusiveNetworks(" + delete + ")");

		SharedPreferences settings = context.getSharedPreferences("exclusivesPref",
				Context.MODE_PRIVATE);

		JSONArray jArray = null;
		// Holds a copy of the stored entries so that one can be removed before the array is
		// rebuilt.
		List listdata = new ArrayList();

		String exclusiveNetworks =
				settings.getString("exclusiveNetworks",
						"[]");

		try {
			jArray = new JSONArray(exclusiveNetworks);

			// Copy the stored entries into the list
			for (int i = 0; i < jArray.length(); i++) {
				listdata.add(jArray.getString(i));
			}

			boolean found = false;
			String foundString = null;
			// Finds the first entry that matches ignoring case, so only that one occurrence is
			// removed.
			for (int i = 0; i < jArray.length(); i++) {
				foundString = jArray.getString(i);
				if (foundString.equalsIgnoreCase(delete)) {
					found = true;
					break;
				}
			}

			if (!found)
				return;

			// Removes the stored spelling that was found, not the argument, so a case difference
			// still deletes it.
			listdata.remove(foundString);

			SharedPreferences.Editor ed = settings.edit();
			ed.putString("exclusiveNetworks",
					new JSONArray(listdata).toString());

			AppLogger.ui("OM.ApplicationPrefs", "exclusivelist: " + listdata.toString());

			ed.commit();
		} catch (JSONException e) {
			AppLogger.e("OM.ApplicationPrefs", "deleteExclusiveNetworks exception to parse");
		}

		return;
	}

	public final void enableAccountSettings(boolean enable) {
		Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean("show_account_settings", enable);
		editor.commit();
	}

	/**
	 * Case-insensitive lookup; returns false when the list is empty or cannot be parsed.
	 */
	public final boolean foundInExclusivesPref(String key) {
		SharedPreferences settings = context.getSharedPreferences("exclusivesPref",
				Context.MODE_PRIVATE);

		JSONArray jArray = null;

		String exclusiveNetworks =
				settings.getString("exclusiveNetworks",
						"[]");

		try {
			jArray = new JSONArray(exclusiveNetworks);

			// Already in the list?
			for (int i = 0; i < jArray.length(); i++) {
				String savedAP = jArray.getString(i);
				if (savedAP.equalsIgnoreCase(key)) {
					return true;
				}
			}
			return false;
		} catch (JSONException e) {
			AppLogger.e("OM.ApplicationPrefs", "foundInExclusivesPref exception to parse");
		}
		return false;
	}

	public final int getAppActivatedState() {
		return activatedState;
	}

	@Deprecated
	public final int getAppDataVersionCode() {
		return appDataVersion;
	}

	/**
	 * Zero when no positive timestamp has been saved, since saveCfcRegCheckTS ignores values of
	 * zero or less.
	 */
	public final long getCfcRegCheckTs() {
		return PreferenceManager.getDefaultSharedPreferences(context).getLong(
				"cfc_regcheck_ts", 0);
	}

	public final int getClientBaseVersion() {
		return PreferenceManager.getDefaultSharedPreferences(
				context).getInt("client_base_version", 0);
	}

	/**
	 * "00000" marks a missing dialer id.
	 */
	public final String getClientID() {
		String dialerId = PreferenceManager.getDefaultSharedPreferences(
				context).getString("dialerId", "00000");

		int state = getAppActivatedState();
		// In state 2 with no id, pings the main-thread handler and still returns "00000".
		if (isDefaultClientId() && state == 2) {
			getRelay(context);
			MessageRelay.sendPing();
		} else if (state == 1) {
			// In state 1 the install GUID is returned instead of any stored dialer id.
			dialerId = getGuid();
		}
		return dialerId;
	}

	/**
	 * The GUID is made on first use and persisted, so later calls return the same value until
	 * preferences are cleared.
	 */
	public final String getGuid() {
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(context);
		String installId = sharedPref.getString("GUID", null);
		if (installId == null) {
			installId = UUID.randomUUID().toString();
			Editor editor = sharedPref.edit();
			editor.putString("GUID", installId);
			editor.commit();
			AppLogger.i("OM.ApplicationPrefs", "InstallID= ", installId);
		}
		return installId;

	}

	public final String getHSFGoogleAPIKey() {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString("hsf_google_api_key", "");
	}

	public final String getLastBundleExtracted() {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString("last_bundle_extracted", "");
	}

	public final String getLastOnNetSentCal() {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString("last_onnet_sent_cal", "new");
	}

	/**
	 * Returns "" when no update time is stored, otherwise the time in GMT as MM/dd/yyyy HH:mm:ss.
	 */
	public final String getLastProfileUpdate() {
		if (getLastUpdate() == 0)
			return "";

		Date lastupdate = new Date(getLastUpdate());
		SimpleDateFormat ndf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		ndf.setTimeZone(TimeZone
				.getTimeZone("GMT"));
		String gmt = lastupdate.toGMTString();
		String out = ndf.format(lastupdate);
		return out;
	}

	public final long getLastUpdate() {
		return PreferenceManager.getDefaultSharedPreferences(context).getLong(
				"lastupdate", 0);
	}

	public final int getOnNetCounter(boolean success) {
		// Keys are "onnet_success_counter" or "onnet_failure_counter", each defaulting to 0.
		String key = "onnet_" + (success ? "success_" : "failure_") + "counter";
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(
				key, 0);
	}

	public final String getOnNetMacAddrs(boolean success) {
		// Keys are "onnet_success_mac_addrs" or "onnet_failure_mac_addrs", defaulting to "".
		String key = "onnet_" + (success ? "success_" : "failure_")
				+ "mac_addrs";
		return PreferenceManager.getDefaultSharedPreferences(context).getString(
				key, "");
	}
	/**
	 * Returns null when no key is stored or when the secret key cannot be rebuilt from the stored
	 * entropy.
	 */
	public final RTNKey getRTNKey() {
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		RTNKey intent = null;

		String rtnkey = sharedPrefs.getString("rtn_key", null);
		String entropy = sharedPrefs.getString("entropy_string", null);

		if (rtnkey != null && entropy != null) {
			byte[] decoded = HexCodec.decode(entropy);
			// Undoes the swap that setRTNKey applied before hex-encoding the secret key.
			decoded = swapBytes(decoded);
			CryptoHelper crypto = new CryptoHelper(decoded);
			if (crypto.getSecretKey() != null) {
				byte[] decrypted = crypto
						.decrypt(Base64.decode(rtnkey, Base64.DEFAULT));
				intent = new RTNKey(decrypted);
			}
		} else if (rtnkey != null) {
			byte[] decoded = Base64.decode(rtnkey, Base64.DEFAULT);
			intent = new RTNKey(decoded);
		}
		return intent;
	}

	public final RTNMessageHeader getRTNKeyHeader() {
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// With nothing stored the header is built from an empty meta string and counter 0.
		String meta = sharedPrefs.getString("rtn_key_meta", "");
		int dialerCounter = sharedPrefs.getInt("rtn_key_dialercounter", 0);
		return RTNJniHelper.createRTNMessageHeader(meta, dialerCounter, true);
	}

	public final int getStoredAppVersionCode() {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(
				"AppVersionCode", 0);
	}

	/**
	 * Increments the stored counter and returns the new value, so the first call returns 1 and the
	 * next 2.
	 */
	public final long getSuffix() {
		Editor edit = PreferenceManager.getDefaultSharedPreferences(context)
				.edit();
		long suffix = PreferenceManager.getDefaultSharedPreferences(context)
				.getLong("8021x_cert_suffix", 0);
		suffix++;

		edit.putLong("8021x_cert_suffix", suffix);
		edit.commit();
		return suffix;
	}

	/**
	 * Unlike getClientID this has no activation-state handling and gives null instead of "00000".
	 */
	public final String getValidClientId() {
		String dialerId = PreferenceManager.getDefaultSharedPreferences(
				context).getString("dialerId", "00000");

		if (dialerId.equals("00000")) {
			AppLogger.i("OM.ApplicationPrefs", "client id not available");
			return null;
		} else
			return dialerId;
	}

	public final boolean getWarned(int planId) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(usageCapWarnedKey(planId), false);
	}

	public final boolean isAccountSettingsEnabled() {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("show_account_settings", true);
	}

	public final boolean isClientActivated() {
		return clientActivated;
	}

	/**
	 * The first call only records the current time and returns false; after that it returns true
	 * once more than 86400000 ms (24 hours) have passed since the recorded time.
	 */
	public final boolean isDbMaintenanceRequired() {
		long last = PreferenceManager.getDefaultSharedPreferences(context)
				.getLong("last_db_maintenance_ts", 0);
		// Only setLastDbMaintenanceTs resets the time; this check does not, so it keeps returning
		// true until that is called.
		if (last == 0)
			setLastDbMaintenanceTs();
		else if (last > 0) {
			if ((System.currentTimeMillis() - last) > 86400000L) {
				return true;
			} else
				return false;
		}
		return false;
	}

	public final boolean isDefaultBundle() {
		// Read from a build-time resource, not from preferences.
		return context.getResources().getBoolean(R.bool.default_bundle);
	}

	public final boolean isDefaultClientId() {
		String dialerId =
		PreferenceManager
				.getDefaultSharedPreferences(context)
				.getString("dialerId",
						"00000");
		// Same "00000" marker that getClientID and getValidClientId use.
		if (dialerId.equals("00000")) {
			AppLogger.i("OM.ApplicationPrefs", "client id not available");
			return true;
		} else
			return false;
	}

	/**
	 * True until setFirstLaunchDone has run.
	 */
	public final boolean isFirstLaunch() {
		return !PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("FirstLaunchDone", false);
	}

	public final boolean isPreFroyo() {
		return preFroyo || simulateEclair;
	}

	public final boolean isWiFiOnly() {
		return wifiOnly || simulateWifiOnly;
	}

	public final void removeOnNetMacAddrs(boolean success) {
		String key = "onnet_" + (success ? "success_" : "failure_")
				+ "mac_addrs";
		Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
				.edit();
		editor.remove(key);
		editor.commit();
	}

	/**
	 * Returns an empty list when nothing is stored or the stored JSON cannot be parsed.
	 */
	public final List retriveExclusiveNetworks() {
		AppLogger.ui("OM.ApplicationPrefs", "retriveExclusiveNetworks()");

		SharedPreferences settings = context.getSharedPreferences(
				"exclusivesPref", Context.MODE_PRIVATE);

		JSONArray jArray = null;
		List listdata = new ArrayList();

		String exclusiveNetworks = settings.getString(
				"exclusiveNetworks", "[]");

		try {
			jArray = new JSONArray(exclusiveNetworks);

			// Copy the stored entries into the list
			for (int i = 0; i < jArray.length(); i++) {
				listdata.add(jArray.getString(i));
			}
		} catch (JSONException e) {
			AppLogger.e("OM.ApplicationPrefs",
					"retriveExclusiveNetwork exception to parse");
		}

		AppLogger.ui("OM.ApplicationPrefs", "exclusivelist: " + listdata.toString());
		return listdata;
	}

	public final void saveCfcRegCheckTS(long ts) {
		// Values of zero or less are ignored so that the stored timestamp is not overwritten.
		if (ts <= 0)
			return;

		Editor ed = PreferenceManager.getDefaultSharedPreferences(context)
				.edit();
		ed.putLong("cfc_regcheck_ts", ts);
		ed.commit();
	}

	public final void saveRTNKeyHeader(RTNMessageHeader header) {
		// A null header is ignored and leaves the stored header values unchanged.
		if (header != null) {
			Editor ed = PreferenceManager.getDefaultSharedPreferences(context)
					.edit();
			ed.putString("rtn_key_meta", header.getMeta());
			ed.putInt("rtn_key_dialercounter", header.getDialserCounter());
			ed.commit();
		}
	}

	public final void setActivatedState(int state) {
		AppLogger.i("OM.ApplicationPrefs", "setActivatedState="
				+ getAppActivatedStateString(state));
		activatedState = state;
		Editor ed = PreferenceManager.getDefaultSharedPreferences(context)
				.edit();
		ed.putInt("activated_state", activatedState);
		ed.commit();
	}

	public final void setClientBaseVersion(int _clientBaseVersion) {
		Editor ed = PreferenceManager.getDefaultSharedPreferences(
				context).edit();
		ed.putInt("client_base_version", _clientBaseVersion);
		ed.commit();
	}

	public final void setFirstLaunchDone() {
		Editor ed = PreferenceManager.getDefaultSharedPreferences(context)
				.edit();
		ed.putBoolean("FirstLaunchDone", true);
		ed.commit();
	}

	public final void setHSFGoogleAPIKey(String key) {
		Editor ed = PreferenceManager.getDefaultSharedPreferences(context)
				.edit();
		ed.putString("hsf_google_api_key", key);
		ed.commit();
	}

	public final void setLastBundleExtracted(String bundle) {
		Editor ed = PreferenceManager.getDefaultSharedPreferences(context)
				.edit();
		ed.putString("last_bundle_extracted", bundle);
		ed.commit();
		AppLogger.i("OM.ApplicationPrefs", "setLastBundleExtracted: " + bundle);
	}

	public final void setLastDbMaintenanceTs() {
		Editor ed = PreferenceManager.getDefaultSharedPreferences(context)
				.edit();
		ed.putLong("last_db_maintenance_ts", System.currentTimeMillis());
		ed.commit();
	}

	public final void setLastOnNetSentCal(String sentcal) {
		Editor ed = PreferenceManager.getDefaultSharedPreferences(context)
				.edit();
		ed.putString("last_onnet_sent_cal", sentcal);
		ed.commit();
	}

	public final void setLastUpdate() {
		Editor ed = PreferenceManager.getDefaultSharedPreferences(context)
				.edit();
		ed.putLong("lastupdate", System.currentTimeMillis());
		ed.commit();
	}

	public final void setOnNetCounter(boolean success, int count) {
		String key = "onnet_" + (success ? "success_" : "failure_") + "counter";
		Editor ed = PreferenceManager.getDefaultSharedPreferences(context)
				.edit();
		ed.putInt(key, count);
		ed.commit();
	}

	public final void setOnNetMacAddrs(boolean success, String macs) {
		String key = "onnet_" + (success ? "success_" : "failure_")
				+ "mac_addrs";
		Editor ed = PreferenceManager.getDefaultSharedPreferences(context)
				.edit();
		ed.putString(key, macs);
		ed.commit();
	}

	/**
	 * A null key is ignored. The key is encrypted when a secret key is available, otherwise stored
	 * as plain Base64.
	 */
	public final void setRTNKey(RTNKey key) {
		if (key != null) {
			SharedPreferences sharedPrefs = PreferenceManager
					.getDefaultSharedPreferences(context);

			String entropy = sharedPrefs.getString("entropy_string", null);
			byte[] encrypted = null;
			CryptoHelper crypto;
			// Without stored entropy a new CryptoHelper is built with no argument, and its secret
			// key is then saved as the new entropy.
			if (entropy == null) {
				crypto = new CryptoHelper();
			} else
				crypto = new CryptoHelper(HexCodec.decode(entropy));

			if (crypto.getSecretKey() != null)
				encrypted = crypto.encrypt(key.getRTNKey());

			Editor prefsEd = sharedPrefs.edit();

			if (encrypted != null) {
				String encryptedStr = Base64.encodeToString(encrypted,
						Base64.DEFAULT);

				byte[] encodedEntString = crypto.getSecretKey();
				// The swap is applied before hex encoding and reversed in getRTNKey.
				encodedEntString = swapBytes(encodedEntString);
				entropy = HexCodec.encode(encodedEntString);
				// Entropy and encrypted key go in one commit so that they are stored together.
				prefsEd.putString("entropy_string", entropy);

				prefsEd.putString("rtn_key", encryptedStr);
				prefsEd.commit();
			} else {
				AppLogger.e("OM.ApplicationPrefs",
						"failed to generate encryption key");
				// The fallback writes only the key and leaves any existing entropy_string as it
				// was.
				prefsEd.putString("rtn_key",
						Base64.encodeToString(key.getRTNKey(), Base64.DEFAULT));
				prefsEd.commit();
			}
		}
	}

	public final void setWarned(int planId, boolean warned) {
		Editor ed = PreferenceManager.getDefaultSharedPreferences(context)
				.edit();
		ed.putBoolean(usageCapWarnedKey(planId), warned);
		ed.commit();
	}


	/**
	 * Persists both flags so that getInstance restores them in the next process.
	 */
	public final void simulate(boolean simWifi, boolean simVersion) {
		simulateWifiOnly = simWifi;
		simulateEclair = simVersion;
		Editor settings = PreferenceManager.getDefaultSharedPreferences(context)
				.edit();
		settings.putBoolean("SimulateWifiOnly", simWifi);
		settings.putBoolean("SimulateEclair", simVersion);
		settings.commit();
	}

	public final void storeCurrentAppVersionCode() {
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Assumes the application context is an App instance; the cast fails otherwise.
		App app = (App) App.getContext();
		int cversion = app.getVersionCode();
		Editor ed = sharedPref.edit();
		ed.putInt("AppVersionCode", cversion);
		ed.commit();
	}

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("### ApplicationPrefs\n");
		sb.append(String.format(
				"ActivatedState=%s Guid=%s DefaultBundle=%s\n",
				getAppActivatedStateString(getAppActivatedState()), getGuid(),
				isDefaultBundle()));
		return sb.toString();
	}


}
