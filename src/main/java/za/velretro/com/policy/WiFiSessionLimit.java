package za.velretro.com.policy;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.conn.ConnectionEventType;
import za.velretro.com.conn.ConnectionManager;

/**
 * The Wi-Fi session limit of the connection-manager policy: a session on a GIS network lasts
 * SessionTimeout minutes; WarnBefore minutes before its end an alarm ("za.velretro.com.Util.Warning")
 * wakes the notification receiver, which warns the user (alarm type 1), and the next alarm ends the
 * session (alarm type 2). CMPolicyManager hands out a new object on each call, so the state is kept
 * once for the process.
 */
public final class WiFiSessionLimit {
    private static final String WARNING_ACTION = "za.velretro.com.Util.Warning";

    /**
     * These fields are static, so every instance handed out shares one session state for the
     * process.
     */
    private static boolean timeoutEnabled;
    private static boolean warnTimeout;
    private static String sessionTimeout;
    private static String warnBefore;
    private static String warningMessageId;
    private static boolean sessionControlRunning;
    private static boolean sessionEnded;
    /**
     * Alarm type 1 is the warning and 2 ends the session; startControl and cancelAlert reset it to
     * 1.
     */
    private static int alarmType = 1;
    private static NotificationManager notificationManager;
    private static int notificationId;

    public boolean isTimeoutEnabled() {
        return timeoutEnabled;
    }

    public void setTimeoutEnabled(boolean enabled) {
        timeoutEnabled = enabled;
    }

    /** True in "WarnSessionTimeout" mode (the user may extend), false in "WarnDisconnectSessionTimeout". */
    public boolean warnSessionTimeout() {
        return warnTimeout;
    }

    public void setWarntimeout(boolean warn) {
        warnTimeout = warn;
    }

    public void setSessionTimeout(String minutes) {
        sessionTimeout = minutes;
    }

    public void setWarnbefore(String minutes) {
        warnBefore = minutes;
    }

    public String getWarningMessageId() {
        return warningMessageId;
    }

    public void setWarningMessageId(String id) {
        warningMessageId = id;
    }

    public boolean isSessionControlRunning() {
        return sessionControlRunning;
    }

    public void setSessionControlRunning(boolean running) {
        sessionControlRunning = running;
    }

    public boolean isSessionEnded() {
        return sessionEnded;
    }

    public void setSessionEnded(boolean ended) {
        sessionEnded = ended;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(int type) {
        alarmType = type;
    }

    /** What the session does when its time is up: warn mode extends it, otherwise it disconnects. */
    public String getUserValue() {
        // This follows only the warn mode, not whether a session is running.
        return warnTimeout ? "extend" : "disconnect";
    }

    /** Remembers the warning notification so that cancelAlert removes it too. */
    public void trackNotification(NotificationManager manager, int id) {
        notificationManager = manager;
        notificationId = id;
    }

    /**
     * A null, blank or non-numeric value gives 0, and a negative value is clamped to 0.
     */
    private static long minutes(String value) {
        try {
            return Math.max(0, Long.parseLong(value.trim()));
        } catch (Exception e) {
            return 0;
        }
    }

    private static PendingIntent alarmIntent(Context context) {
        // The intent is bound to this app's package so only its own receiver gets it.
        Intent intent = new Intent(WARNING_ACTION).setPackage(context.getPackageName());
        // The same request code and intent are used each time, so cancel matches the alarm that
        // was set. FLAG_IMMUTABLE is required by newer Android targets.
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Starts (or restarts) the session clock: the warning alarm fires WarnBefore minutes before
     * SessionTimeout ends, and repeats WarnBefore minutes later as the timeout alarm.
     */
    public void startControl(Context context) {
        long timeout = minutes(sessionTimeout) * 60000L;
        // The warning time is capped at the timeout. Example: timeout 30 and warn 5 give a first
        // alarm at 25 minutes, then every 5 minutes, so the second comes at 30.
        long before = Math.min(minutes(warnBefore) * 60000L, timeout);
        // With no warning time, the alarm fires only at the timeout and repeats at that period.
        long interval = before > 0 ? before : timeout;
        // If both values are 0, nothing is scheduled and the session state is left as it was.
        if (interval <= 0) {
            AppLogger.error("OM.WiFiSessionLimit", "no session timeout configured");
            return;
        }
        // The state is reset before scheduling, so a restart begins again with the warning alarm.
        alarmType = 1;
        sessionEnded = false;
        sessionControlRunning = true;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // This clock counts time spent asleep and wakes the device. The alarm keeps repeating
        // until cancelAlert, and Android may deliver repeating alarms late.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + timeout - before, interval, alarmIntent(context));
        AppLogger.info("OM.WiFiSessionLimit", "session control started, timeout(min)=", sessionTimeout,
                " warn before(min)=", warnBefore);
    }

    /** Stops the session alarms and removes the warning notification. */
    public void cancelAlert(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // This matches the alarm through the same intent built by alarmIntent.
        alarmManager.cancel(alarmIntent(context));
        // The type is reset so that the next start begins with the warning.
        alarmType = 1;
        if (notificationManager != null) {
            notificationManager.cancel(notificationId);
        }
    }

    /** Ends the session: the alarms stop and Wi-Fi is disconnected. */
    public void handleDisconnect(Context context) {
        // The alarms are cancelled first, so none fires after the session ends.
        cancelAlert(context);
        sessionControlRunning = false;
        sessionEnded = true;
        ConnectionManager.getInstance(context).disconnect(ConnectionEventType.NONE);
    }
}
