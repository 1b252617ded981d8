/*
 * Keeps a local blacklist of networks reported as false positives, then ages them out or re-checks
 * them against a hotspot search. A false-positive event reaches insertRecordInDb, which stores the
 * SSID and BSSID with today's date, a value chosen by whether a location is known, and the latest
 * latitude and longitude, then marks records pending and subscribes to connectivity events. An
 * ONLINE event with records pending calls checkFalsePositiveList(true), which starts one
 * HotspotSearchTask per row; HotspotResultHandler later rewrites rows whose SSID the search did
 * not return. Called with false, the same method deletes rows whose day count has run out, and
 * both paths re-arm a one-day alarm. initialize must run before the other instance methods,
 * because it sets the context, the database and the date format.
 */
package za.velretro.com.conn.wlan;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.SystemClock;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import za.velretro.com.Ui.NotificationReceiver;
import za.velretro.com.Util.App;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.StringUtils;
import za.velretro.com.analytics.Analytics;
import za.velretro.com.bus.EventCenter;
import za.velretro.com.blacklist.BlacklistDatabase;
import za.velretro.com.config.ConfigManager;
import za.velretro.com.events.OMConnectivityEvent;
import za.velretro.com.events.OMFalsePositiveEvent;
import za.velretro.com.events.OMLocationEvent;

public final class FalsePositiveHandler {

    /**
     * Row values: locatedValue when both latitude and longitude are known at insert,
     * unlocatedValue otherwise, and notInListValue written later when a search finds no hotspot
     * with the row's SSID.
     */
    public static int locatedValue = 5, unlocatedValue = 10, notInListValue = 30;
    private static FalsePositiveHandler instance;
    protected BlacklistDatabase database;
    Context context;
    String longitude;
    String latitude;
    /**
     * Only the most recently started search is kept here; earlier tasks run on and still report to
     * the handler.
     */
    HotspotSearchTask searchTask;
    /**
     * Overwritten by HotspotResultHandler with the list from whichever result arrived last.
     */
    List hotspotList = null;
    SimpleDateFormat dateFormat;
    private ConnectivityEventListener connectivityListener;
    private LocationEventListener locationListener = new LocationEventListener(this, (byte) 0);
    private boolean hasPendingRecords;
    private HashMap pendingRecords = new HashMap();
    /**
     * A Handler built with no Looper binds to the constructing thread, so getInstance must first
     * be called on a thread that has a Looper, and results are handled on that thread.
     */
    private Handler handler = new HotspotResultHandler(this);
    private String recordDate;
    private Cursor cursor;
    private String deletionDays;
    FalsePositiveEventListener falsePositiveListener;

    /**
     * Joins ssid, profile ID, bssid, latitude and longitude with ", "; an unknown location shows
     * as "null".
     */
    private String buildEventParams(String ssid, String bssid) {
        return ssid + ", " + ConfigManager.getInstance(context).getProfileID() + ", " + bssid + ", " + latitude + ", " + longitude;
    }

    /**
     * Get the singleton object
     *
     * @return the singleton instance
     */
    public static FalsePositiveHandler getInstance() {
        // Lazily creates the instance on first call; the instance is not usable until initialize
        // has been called.
        if (instance == null)
            instance = new FalsePositiveHandler();
        return instance;
    }

    public final void checkFalsePositiveList(boolean isRegistered) {
        SimpleDateFormat falP = new SimpleDateFormat("dd-MMM-yy");
        Date today = new Date();
        Date deletionDate = null;
        Calendar cal = Calendar.getInstance();
        cursor = database.getAll();

        if (cursor.moveToFirst()) {
            do {
                // Column 3 holds the record date in dd-MMM-yy form and column 4 holds a whole
                // number of days.
                recordDate = cursor.getString(3);
                deletionDays = cursor.getString(4);
                String ssid = cursor.getString(5);
                String mac = cursor.getString(6);

                AppLogger.d("OM.FalsePositiveHandler", "inserted location = " + ssid + mac + "and deletion date is " + deletionDays);

                try {
                    // The parsed date is midnight of the record day, so a row with day count 5
                    // reaches its deletion date at midnight five days after the record date.
                    Date inserted = falP.parse(recordDate);
                    cal.setTime((Date) inserted);
                    cal.add(Calendar.DATE, Integer.parseInt(deletionDays));
                    // The registered pass only starts searches and never deletes rows; deletion
                    // happens only on an unregistered pass.
                    if (isRegistered) {
                        // Columns 5 and 6 go to the search as its ssid and mac, and they come back
                        // in the result record's latitude and longitude slots.
                        if (ssid != null && mac != null) {
                            String nssid = cursor.getString(1);
                            String bssid = cursor.getString(2);
                            searchTask = new HotspotSearchTask(this, App.getContext(), handler, ssid, mac, 1.0f, "blacklist", nssid, bssid, recordDate);
                            searchTask.searchWithoutProgressDialog();
                        }
                        // Clearing the flag and dropping the connectivity subscription stops
                        // further ONLINE events from starting searches until the next insert. With
                        // an empty table this line is never reached, so the flag and subscription
                        // stay.
                        hasPendingRecords = false;
                        unRegisterListener();

                    } else {
                        deletionDate = cal.getTime();
                        // A row is removed once today is at or past its deletion date; a row whose
                        // date fails to parse is logged and skipped while the loop goes on.
                        if (!(today.before(deletionDate))) {
                            Analytics.sendEvent("connection", "false+veRemoved", buildEventParams(cursor.getString(1), cursor.getString(2)), 1);
                            database.deleteRow(cursor.getString(1), cursor.getString(2));
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            while (cursor.moveToNext());
        }
        // Runs after every pass, so each check schedules the next one a day later.
        setFPUpdaterAlarm(context);
    }

    public final void initialize(Context context) {
        this.context = context;
        // The connectivity listener must exist before registerListeners, which subscribes it.
        connectivityListener = new ConnectivityEventListener(this, (byte) 0);
        registerListeners();
        registerLocationListener();
        falsePositiveListener = new FalsePositiveEventListener(this, (byte) 0);
        EventCenter.getInstance().subscribe(OMFalsePositiveEvent.class, falsePositiveListener);
        this.database = BlacklistDatabase.getInstance(this.context);
        dateFormat = new SimpleDateFormat("dd-MMM-yy");
    }

    public final boolean insertRecordInDb(String ssid, String bssid) {
        boolean result = false;

        Date currentTime = new Date();
        // Example: with latitude set but longitude null, the row is stored with unlocatedValue.
        int value = unlocatedValue;

        if (latitude != null && longitude != null)
            value = locatedValue;

        // The date keeps day precision only, which is what the day-count comparison in
        // checkFalsePositiveList expects.
        String recordDate = dateFormat.format(currentTime);
        String recordValue = Integer.toString(value);

        if (!StringUtils.isNullOrEmpty(ssid) && !StringUtils.isNullOrEmpty(bssid)) {
            // an all-zero BSSID is not stored, but the event is still reported
            if (!bssid.equals("00:00:00:00:00:00")) {
                try {
                    database.beginTransaction();
                    result = database.insert(ssid, bssid, recordDate, recordValue, latitude, longitude);
                    AppLogger.i("OM.FalsePositiveHandler", "inserted location = " + latitude + longitude);
                    if (result) {
                        // The transaction is committed only when insert reports success; otherwise
                        // endTransaction rolls it back.
                        database.setTransactionSuccessful();
                    }
                } catch (Exception e) {
                    AppLogger.e("OM.FalsePositiveHandler", e.getMessage());
                }
                // Reached after an exception too, so every begun transaction is ended.
                database.endTransaction();
            }
        }

        // Set even when nothing was stored, so an empty or all-zero report still triggers the next
        // online search pass.
        hasPendingRecords = true;
        // Keyed by SSID, so a second report for the same SSID replaces the earlier BSSID.
        pendingRecords.put(ssid, bssid);
        Analytics.sendEvent("connection", "false+ve", buildEventParams(ssid, bssid), 1);
        registerListeners();
        return result;
    }

    public final void onConnectionInfoAvailable(OMConnectivityEvent info) {
        switch (info.getConnectionState()) {
            case ONLINE:
                if (hasPendingRecords) {
                    AppLogger.i("OM.FalsePositiveHandler", "coming to online");
                    checkFalsePositiveList(true);
                }
                break;
            default:
                break;
        }
    }

    public final void registerListeners() {
        // Unsubscribing first means repeated calls leave a single connectivity subscription
        // instead of adding one per insert.
        unRegisterListener();
        EventCenter.getInstance().subscribe(OMConnectivityEvent.class, connectivityListener);
    }

    public final void registerLocationListener() {
        EventCenter.getInstance().subscribe(OMLocationEvent.class, locationListener);
    }

    public final void setFPUpdaterAlarm(Context context) {
        Intent fpReceiver = new Intent(context, NotificationReceiver.class);
        fpReceiver.setAction("za.velretro.com.intent.FPositive");

        // The fixed request code 2 together with the same action lets cancel find and remove the
        // alarm set on the previous pass.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 2, fpReceiver, 0);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        alarmManager.cancel(pendingIntent);

        // ELAPSED_REALTIME counts time since boot and does not wake a sleeping device, so the
        // check may run later than one day.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    public final void unRegisterListener() {
        EventCenter.getInstance().unsubscribe(connectivityListener);
    }
}
