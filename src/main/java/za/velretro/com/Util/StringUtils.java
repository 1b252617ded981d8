/*
 * Static text helpers with no state of their own: null-tolerant checks, XML escaping, and
 * formatting of IP addresses, numbers, dates, times and mobile network types. The number and
 * local-time helpers read the device's locale, 12/24-hour setting or time zone at each call, while
 * the UTC stamp fixes its own zone and locale.
 */
package za.velretro.com.Util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * String helpers shared across the app.
 */
public final class StringUtils {

    public static boolean isNullOrEmpty(final String value) {
        // Only null and length zero count as empty; a string of spaces such as " " does not.
        return value == null || value.length() == 0;
    }

    /**
     * Returns "" for null, the value itself otherwise.
     */
    public static String null2Empty(final String value) {
        return value == null ? "" : value;
    }

    /**
     * Escapes the five characters that XML reserves; null gives "".
     */
    public static String XmlEscape(final String value) {
        if (value == null) {
            return "";
        }
        // Sized to the input length, the builder grows as escapes add characters, e.g. a<b & 'c'
        // becomes a&lt;b &amp; &apos;c&apos;.
        StringBuilder escaped = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': escaped.append("&amp;"); break;
                case '<': escaped.append("&lt;"); break;
                case '>': escaped.append("&gt;"); break;
                case '"': escaped.append("&quot;"); break;
                case '\'': escaped.append("&apos;"); break;
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }

    /**
     * Dotted quad of an Android int IP address (lowest byte first, as WifiInfo and DhcpInfo give it).
     */
    public static String ipAddressToString(final int ipAddress) {
        return (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "."
                + ((ipAddress >> 16) & 0xFF) + "." + ((ipAddress >>> 24) & 0xFF);
    }

    /**
     * The value with two decimals.
     */
    public static String getDecimalString(final double value) {
        // The default locale sets the decimal mark, so 3.14159 gives 3.14, or 3,14 where a comma
        // is used.
        return String.format(Locale.getDefault(), "%.2f", value);
    }

    /**
     * The time of day in the device's 12/24-hour format.
     */
    public static String getTimeString(final Date date, final Context context) {
        // The pattern is read from the device's settings at each call, so a change of the
        // 12/24-hour setting shows on the next call.
        return DateFormat.getTimeFormat(context).format(date);
    }

    /**
     * Date and time in the device's formats.
     */
    public static String getDateTimeString(final Date date, final Context context) {
        return DateFormat.getDateFormat(context).format(date) + " "
                + DateFormat.getTimeFormat(context).format(date);
    }

    /**
     * The current time in UTC, ISO 8601.
     */
    public static String getCurrentTimeInUTC() {
        // Locale.US keeps ASCII digits whatever the device language; a fresh instance per call
        // means no SimpleDateFormat, which holds mutable state, is shared between threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        // Without this the device zone would be used while the pattern still appends a literal Z.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /**
     * Name of a TelephonyManager.NETWORK_TYPE_* value.
     */
    public static String networkType2String(final int networkType) {
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS: return "GPRS";
            case TelephonyManager.NETWORK_TYPE_EDGE: return "EDGE";
            case TelephonyManager.NETWORK_TYPE_UMTS: return "UMTS";
            case TelephonyManager.NETWORK_TYPE_CDMA: return "CDMA";
            case TelephonyManager.NETWORK_TYPE_EVDO_0: return "EVDO_0";
            case TelephonyManager.NETWORK_TYPE_EVDO_A: return "EVDO_A";
            case TelephonyManager.NETWORK_TYPE_1xRTT: return "1xRTT";
            case TelephonyManager.NETWORK_TYPE_HSDPA: return "HSDPA";
            case TelephonyManager.NETWORK_TYPE_HSUPA: return "HSUPA";
            case TelephonyManager.NETWORK_TYPE_HSPA: return "HSPA";
            case TelephonyManager.NETWORK_TYPE_IDEN: return "IDEN";
            case TelephonyManager.NETWORK_TYPE_EVDO_B: return "EVDO_B";
            case TelephonyManager.NETWORK_TYPE_LTE: return "LTE";
            case TelephonyManager.NETWORK_TYPE_EHRPD: return "EHRPD";
            case TelephonyManager.NETWORK_TYPE_HSPAP: return "HSPAP";
            // Any value not listed above, such as NETWORK_TYPE_UNKNOWN or NETWORK_TYPE_NR, gives
            // UNKNOWN.
            default: return "UNKNOWN";
        }
    }
}
