/*
 * Keeps the user's settings as key-value pairs in the app's default SharedPreferences, behind a
 * singleton that is created on the first call to getInstance. Each getter reads one key with a
 * fixed default, and each setter writes and commits synchronously through put or its own editor.
 * The password goes through PasswordPref instead of these keys, so clearUserCredData and
 * clearPrefs clear both stores. The preferences field is static and is assigned only in the
 * constructor, so the static helpers depend on getInstance having run once.
 */
package za.velretro.com.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

import za.velretro.com.state.IpAssignment;

/**
 * The user's settings: credentials, auto-connect, log level, notifications, mobile data usage
 * limit, hotspot finder and offline data state, GCM registration and other switches, kept in the
 * default SharedPreferences. The password is kept encrypted by PasswordPref.
 */
public final class SettingsManager {
    /**
     * These strings are the stored key names; renaming one leaves any value saved under the old
     * name unread.
     */
    private static final String KEY_PREFIX = "prefix";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_DOMAIN = "domain";
    /**
     * Legacy plain-text key: only getPasswordOld reads it, clearUserCredData removes it and
     * toString leaves it out.
     */
    private static final String KEY_PASSWORD_OLD = "password";
    private static final String KEY_REMEMBER_PASSWORD = "rememberpwd";
    private static final String KEY_CRED_TYPE = "cred_type";
    private static final String KEY_ACTIVATION_EMAIL = "activation_email";
    private static final String KEY_PIN = "pin";
    private static final String KEY_PROFILE_ID = "profile_id";
    private static final String KEY_AUTOCONNECT = "autoconnect";
    private static final String KEY_LOG_LEVEL = "log_level";
    private static final String KEY_DEBUG = "debug";
    private static final String KEY_SCAN_NOTIFICATION_SNOOZE = "scan_notification_snooze";
    // The key of the switch that SettingsPreferenceActivity shows and persists itself.
    private static final String KEY_SCAN_NOTIFICATION_ENABLE = "notifications_preference";
    private static final String KEY_NEXT_NOTIFICATION_TIME = "next_notification_time";
    /**
     * The float limit and the older int limit live under two different keys, so setting one never
     * changes the other.
     */
    private static final String KEY_MDS_USAGE_LIMIT = "mds_usage_limit_float";
    private static final String KEY_MDS_USAGE_LIMIT_INT = "mds_usage_limit";
    private static final String KEY_MDS_USAGE_START_DATE = "mds_usage_start_date";
    private static final String KEY_MDS_USAGE_UNIT = "mds_usage_unit";
    private static final String KEY_MDS_USAGE_WARNING = "mds_usage_warning";
    /**
     * Joined with each site type to form one key per type, e.g. hsf_filter_HOTEL.
     */
    private static final String KEY_HSF_FILTER = "hsf_filter_";
    /**
     * The only site types the filter methods read or write; other map keys are ignored.
     */
    private static final String[] HSF_SITE_TYPES = { "RESTAURANT", "HOTEL", "AIRPORT", "OTHER" };
    private static final String KEY_HSF_PREVIEW_TIME = "hsf_last_search_preview_time";
    private static final String KEY_HSF_DISTANCE_KM = "hsf_distance_km";
    private static final String KEY_OFFLINE_DATA_ON = "hsf_offline_data_on";
    private static final String KEY_OFFLINE_DL_STATUS = "hsf_offline_dl_status";
    private static final String KEY_OFFLINE_DL_TIME = "hsf_offline_dl_time";
    private static final String KEY_OFFLINE_DL_MD5 = "hsf_offline_dl_md5";
    private static final String KEY_OFFLINE_DL_PERCENTAGE = "hsf_offline_dl_percentage";
    private static final String KEY_OFFLINE_DL_UPGRADE = "hsf_offline_dl_upgrade";
    private static final String KEY_OFFLINE_DL_FIRST_AFTER_POWER_ON = "hsf_offline_dl_first_after_power_on";
    private static final String KEY_GCM_REGISTRATION_ID = "gcm_registration_id";
    private static final String KEY_GCM_APP_VERSION = "gcm_app_version";
    private static final String KEY_GCM_TRANS_IDS = "gcm_trans_ids";
    private static final String KEY_BLACKLIST_DB_A = "blacklist_db_a";
    private static final String KEY_WHITELIST_DB_COPIED = "whitelist_db_copied";
    private static final String KEY_RTN_ENABLE_STATE = "rtn_enable_state";
    private static final String KEY_CLIENT_ID_TIMESTAMP = "client_id_timestamp";
    private static final String KEY_LAUNCH_TIME = "launch_time";
    /**
     * The cred_type value that marks activation-issued credentials, compared ignoring case.
     */
    private static final String AUTO_ASSIGNED = "AutoAssigned";

    /**
     * Static and public; it is null until the first getInstance call constructs the singleton.
     */
    public static SharedPreferences preferences;
    private static SettingsManager instance;
    private final Context context;

    private SettingsManager(final Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Synchronized so that two threads cannot both create an instance. The application context is
     * kept when there is one, so the singleton outlives any Activity passed in. The context given
     * in later calls is ignored.
     */
    public static synchronized SettingsManager getInstance(final Context context) {
        if (instance == null) {
            instance = new SettingsManager(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /**
     * Picks the typed editor call from the value's runtime class. Any value that is not a Boolean,
     * Integer, Long or Float is cast to String, so another type throws ClassCastException, while
     * null reaches putString.
     */
    private static void put(final String key, final Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, (String) value);
        }
        // commit writes synchronously on the calling thread before put returns.
        editor.commit();
    }

    /**
     * Removes every key given, in a single commit.
     */
    private static void remove(final String... keys) {
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.commit();
    }

    // credentials

    public String getUserName() {
        return preferences.getString(KEY_USERNAME, "");
    }

    public String getDomain() {
        return preferences.getString(KEY_DOMAIN, "");
    }

    public String getPrefix() {
        return preferences.getString(KEY_PREFIX, "");
    }

    /** The stored prefix, or the profile's customer prefix when none is stored. */
    public String getPrefix(ConfigManager config) {
        // An empty stored prefix counts as unset: a stored "" yields
        // config.getCustomerAuthPrefix().
        String prefix = getPrefix();
        return prefix.length() > 0 ? prefix : config.getCustomerAuthPrefix();
    }

    public String getPassword() {
        return PasswordPref.getInstance(context).getPassword();
    }

    /**
     * The plain-text password that versions before the encrypted store kept.
     */
    public String getPasswordOld() {
        return preferences.getString(KEY_PASSWORD_OLD, "");
    }

    public void setPassword(final String password) {
        PasswordPref.getInstance(context).setPassword(password);
    }

    public void clearPassword() {
        PasswordPref.getInstance(context).clearPrefs();
    }

    public boolean getRememberpwd() {
        // Defaults to true when nothing has been stored yet.
        return preferences.getBoolean(KEY_REMEMBER_PASSWORD, true);
    }

    /**
     * Nulls are stored as empty strings, so the getters never see null, and all four keys go out
     * in one commit.
     */
    public void setCredentials(final String prefix, final String userName, final String domain,
            final boolean rememberPassword) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_PREFIX, prefix == null ? "" : prefix);
        editor.putString(KEY_USERNAME, userName == null ? "" : userName);
        editor.putString(KEY_DOMAIN, domain == null ? "" : domain);
        editor.putBoolean(KEY_REMEMBER_PASSWORD, rememberPassword);
        editor.commit();
    }

    public void clearUserCredData() {
        // Removes the credential keys from the shared file, then clears the separate password
        // store.
        remove(KEY_PREFIX, KEY_USERNAME, KEY_DOMAIN, KEY_PASSWORD_OLD, KEY_REMEMBER_PASSWORD, KEY_CRED_TYPE,
                KEY_ACTIVATION_EMAIL);
        clearPassword();
    }

    /**
     * Unlike setCredentials, this writes the arguments without replacing nulls.
     */
    public void setDynamicCredData(final String credType, final String activationEmail) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_CRED_TYPE, credType);
        editor.putString(KEY_ACTIVATION_EMAIL, activationEmail);
        editor.commit();
    }

    /**
     * AUTO_ASSIGNED when activation handed out the credentials, MANUAL_ASSIGNED otherwise.
     */
    public IpAssignment getCredType() {
        // Anything other than AutoAssigned, ignoring case, maps to MANUAL_ASSIGNED, unset
        // included; "autoassigned" yields AUTO_ASSIGNED.
        return AUTO_ASSIGNED.equalsIgnoreCase(preferences.getString(KEY_CRED_TYPE, ""))
                ? IpAssignment.AUTO_ASSIGNED : IpAssignment.MANUAL_ASSIGNED;
    }

    public String getActivationEmail() {
        return preferences.getString(KEY_ACTIVATION_EMAIL, "");
    }

    public String getPin() {
        return preferences.getString(KEY_PIN, "");
    }

    public void setPin(final String pin) {
        put(KEY_PIN, pin);
    }

    public String getProfileID() {
        return preferences.getString(KEY_PROFILE_ID, "");
    }

    public void setProfileID(final String profileId) {
        put(KEY_PROFILE_ID, profileId);
    }

    // auto-connect

    public boolean isAutoconnect() {
        // Defaults to on; autoConnectPrefExists tells an explicit true apart from this default.
        return preferences.getBoolean(KEY_AUTOCONNECT, true);
    }

    public void setAutoconnect(final boolean autoconnect) {
        put(KEY_AUTOCONNECT, autoconnect);
    }

    public boolean autoConnectPrefExists() {
        return preferences.contains(KEY_AUTOCONNECT);
    }

    public void removeAutoconnectPref() {
        remove(KEY_AUTOCONNECT);
    }

    // logging and debugging

    public boolean isUserLogLevelDefined() {
        return preferences.contains(KEY_LOG_LEVEL);
    }

    public int getLogLevel() {
        // Returns 4 until a level is stored; isUserLogLevelDefined tells whether one was.
        return preferences.getInt(KEY_LOG_LEVEL, 4);
    }

    public void setLogLevel(final int level) {
        put(KEY_LOG_LEVEL, level);
    }

    public boolean isDebugging() {
        return preferences.getBoolean(KEY_DEBUG, false);
    }

    public void setDebug(final boolean debug) {
        put(KEY_DEBUG, debug);
    }

    // notifications

    public boolean getNotificationSnoozeState() {
        return preferences.getBoolean(KEY_SCAN_NOTIFICATION_SNOOZE, false);
    }

    public void setScanNotificationSnoozeState(final boolean snoozed) {
        put(KEY_SCAN_NOTIFICATION_SNOOZE, snoozed);
    }

    public boolean getScanNotificationEnableState() {
        // Defaults to enabled when the switch has never been saved.
        return preferences.getBoolean(KEY_SCAN_NOTIFICATION_ENABLE, true);
    }

    public void setScanNotificationEnableState(final boolean enabled) {
        put(KEY_SCAN_NOTIFICATION_ENABLE, enabled);
    }

    public long getNextNotificationtime() {
        // 0 when no time has been stored.
        return preferences.getLong(KEY_NEXT_NOTIFICATION_TIME, 0);
    }

    public void setNextNotificationtime(final long time) {
        put(KEY_NEXT_NOTIFICATION_TIME, time);
    }

    // mobile data usage

    public float getMdsUsageLimit() {
        return preferences.getFloat(KEY_MDS_USAGE_LIMIT, 0);
    }

    public void setMdsUsageLimit(final float limit) {
        put(KEY_MDS_USAGE_LIMIT, limit);
    }

    /**
     * The whole-number limit that older versions kept.
     */
    public int getMdsUsageLimitInt() {
        return preferences.getInt(KEY_MDS_USAGE_LIMIT_INT, 0);
    }

    public long getMdsUsageLimitBytes() {
        // The product is computed in float and cast to long, which drops any fraction: a limit of
        // 1.5 with the default unit gives 1572864 bytes.
        return (long) (getMdsUsageLimit() * getMdsUsageUnit());
    }

    /**
     * Day of the month on which the usage period starts.
     */
    public int getMdsUsageStartDate() {
        // Defaults to the 1st of the month.
        return preferences.getInt(KEY_MDS_USAGE_START_DATE, 1);
    }

    public void setUsageStartDate(final Integer day) {
        put(KEY_MDS_USAGE_START_DATE, day);
    }

    /**
     * Bytes per unit of the limit, a megabyte unless set.
     */
    public long getMdsUsageUnit() {
        // 1048576 bytes is 1024 × 1024, one megabyte.
        return preferences.getLong(KEY_MDS_USAGE_UNIT, 1048576L);
    }

    public void setMdsUsageUnit(final long unit) {
        put(KEY_MDS_USAGE_UNIT, unit);
    }

    public boolean isMdsUsageWarningEnabled() {
        return preferences.getBoolean(KEY_MDS_USAGE_WARNING, false);
    }

    public void setMdsUsageWarningEnabled(final boolean enabled) {
        put(KEY_MDS_USAGE_WARNING, enabled);
    }

    // hotspot finder and offline data

    /**
     * Which site types the finder shows: RESTAURANT, HOTEL, AIRPORT, OTHER to Boolean.
     */
    public Map getHSFSiteTypeFilter() {
        // Builds a new map on each call, so changing the returned map stores nothing; a type never
        // saved reads as true.
        Map<String, Boolean> filter = new HashMap<String, Boolean>();
        for (String siteType : HSF_SITE_TYPES) {
            filter.put(siteType, preferences.getBoolean(KEY_HSF_FILTER + siteType, true));
        }
        return filter;
    }

    /**
     * Writes all four known types in one commit. A type missing from the map, or mapped to null,
     * is stored as true. Boolean.FALSE or any non-Boolean value is stored as false.
     */
    public void setHSFSiteTypeFilter(final Map filter) {
        SharedPreferences.Editor editor = preferences.edit();
        for (String siteType : HSF_SITE_TYPES) {
            Object shown = filter.get(siteType);
            editor.putBoolean(KEY_HSF_FILTER + siteType, shown == null || Boolean.TRUE.equals(shown));
        }
        editor.commit();
    }

    public long getLastSearchHSFPreviewTime() {
        return preferences.getLong(KEY_HSF_PREVIEW_TIME, 0);
    }

    public void setLastSearchHSFPreviewTime(final long time) {
        put(KEY_HSF_PREVIEW_TIME, time);
    }

    public boolean isHotspotDistanceKMUnit() {
        return preferences.getBoolean(KEY_HSF_DISTANCE_KM, true);
    }

    public void setHotspotDistanceKMUnit(final boolean km) {
        put(KEY_HSF_DISTANCE_KM, km);
    }

    public boolean isHotspotOfflineDataOn() {
        return preferences.getBoolean(KEY_OFFLINE_DATA_ON, false);
    }

    public void setHotspotOfflineDataOn(final boolean on) {
        put(KEY_OFFLINE_DATA_ON, on);
    }

    public int getLastOfflineDLStatus() {
        // 0 until a download status has been stored.
        return preferences.getInt(KEY_OFFLINE_DL_STATUS, 0);
    }

    public void setLastOfflineDLStatus(final int status) {
        put(KEY_OFFLINE_DL_STATUS, status);
    }

    public String getLastOfflineDLedTime() {
        return preferences.getString(KEY_OFFLINE_DL_TIME, "");
    }

    public void setLastOfflineDLedTime(final String time) {
        put(KEY_OFFLINE_DL_TIME, time);
    }

    public String getLastOfflineDlMd5sum() {
        return preferences.getString(KEY_OFFLINE_DL_MD5, "");
    }

    public void setLastOfflineDlMd5sum(final String md5sum) {
        put(KEY_OFFLINE_DL_MD5, md5sum);
    }

    public int getOfflineDLFinishPercentage() {
        return preferences.getInt(KEY_OFFLINE_DL_PERCENTAGE, 0);
    }

    public void setOfflineDLFinishPercentage(final int percentage) {
        put(KEY_OFFLINE_DL_PERCENTAGE, percentage);
    }

    public boolean getOfflineDLUpgradeStatus() {
        return preferences.getBoolean(KEY_OFFLINE_DL_UPGRADE, false);
    }

    public void setOfflineDLUpgradeStatus(final boolean upgrade) {
        put(KEY_OFFLINE_DL_UPGRADE, upgrade);
    }

    public boolean getFirstOfflineDLAfterPowerOn() {
        // Defaults to true until it is explicitly cleared.
        return preferences.getBoolean(KEY_OFFLINE_DL_FIRST_AFTER_POWER_ON, true);
    }

    public void setFirstOfflineDLAfterPowerOn(final boolean first) {
        put(KEY_OFFLINE_DL_FIRST_AFTER_POWER_ON, first);
    }

    // GCM

    public String getRegistrationId() {
        return preferences.getString(KEY_GCM_REGISTRATION_ID, "");
    }

    /**
     * The app version the registration id was stored under.
     */
    public int getAppVersion() {
        // Integer.MIN_VALUE marks "never stored"; it differs from any positive version code, so a
        // version comparison fails until storeRegistrationId runs.
        return preferences.getInt(KEY_GCM_APP_VERSION, Integer.MIN_VALUE);
    }

    public void storeRegistrationId(final String registrationId, final int appVersion) {
        // Id and version are written in one commit, so they are saved together.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_GCM_REGISTRATION_ID, registrationId);
        editor.putInt(KEY_GCM_APP_VERSION, appVersion);
        editor.commit();
    }

    public void clearGcmTransIdStore() {
        remove(KEY_GCM_TRANS_IDS);
    }

    // misc

    public boolean isUsingBlacklistDbA() {
        // Defaults to true, i.e. database A.
        return preferences.getBoolean(KEY_BLACKLIST_DB_A, true);
    }

    public void setUsingBlacklistDbA(final boolean usingA) {
        put(KEY_BLACKLIST_DB_A, usingA);
    }

    public boolean isWhiteListDbCopied() {
        return preferences.getBoolean(KEY_WHITELIST_DB_COPIED, false);
    }

    /**
     * 0 forces RTN off, 1 forces it on, anything else leaves it to RTNSetting.XML.
     */
    public int getRTNEnableState() {
        // -1 when never set, which falls into the "anything else" case above.
        return preferences.getInt(KEY_RTN_ENABLE_STATE, -1);
    }

    public void setRTNEnableState(final int state) {
        put(KEY_RTN_ENABLE_STATE, state);
    }

    /**
     * Time stamp of the current client record, made on first use.
     */
    public String getClientIDTimestamp() {
        // A null default is used to detect absence. The first read creates and stores a timestamp,
        // and later reads return that same value until resetClientIDTimestamp replaces it.
        String timestamp = preferences.getString(KEY_CLIENT_ID_TIMESTAMP, null);
        if (timestamp == null) {
            resetClientIDTimestamp();
            timestamp = preferences.getString(KEY_CLIENT_ID_TIMESTAMP, "");
        }
        return timestamp;
    }

    public void resetClientIDTimestamp() {
        // Stored as the decimal string of the current epoch milliseconds.
        put(KEY_CLIENT_ID_TIMESTAMP, String.valueOf(System.currentTimeMillis()));
    }

    public void setLaunchTime() {
        // Stored as a long, unlike the client id timestamp, which is a string.
        put(KEY_LAUNCH_TIME, System.currentTimeMillis());
    }

    public long getLaunchTime() {
        return preferences.getLong(KEY_LAUNCH_TIME, 0);
    }

    /**
     * Clears every setting, the password included.
     */
    public void clearPrefs() {
        // clear removes every key in the default preferences file, including keys other screens
        // write there such as notifications_preference, before the password store is cleared.
        preferences.edit().clear().commit();
        clearPassword();
    }

    @Override
    public String toString() {
        StringBuilder dump = new StringBuilder("SettingsManager:");
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            // Only the legacy password key is skipped; every other stored key and its value is
            // appended on its own line.
            if (KEY_PASSWORD_OLD.equals(entry.getKey())) {
                continue;
            }
            dump.append("\n   ").append(entry.getKey()).append(" = ").append(entry.getValue());
        }
        return dump.toString();
    }
}
