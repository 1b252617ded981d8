/*
 * Builds and caches a session identifier from a fixed prefix, the client ID and an encoded counter
 * kept in default shared preferences under dialerCounter. refreshSessionId increments that counter
 * when the app's activated state is 2, then rebuilds the cached id. getCurrentSessionId returns
 * the cached value without rebuilding it.
 */
package za.velretro.com.conn;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import za.velretro.com.Util.App;
import za.velretro.com.Util.CounterEncoder;
import za.velretro.com.config.ApplicationPrefs;

public final class SessionId {

    private String sessionId;
    /**
     * Built when the class loads, using App.getContext, so the application context must be
     * available by then.
     */
    private static SessionId instance = new SessionId();

    public SessionId() {
        super();
        Context context = App.getContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.sessionId = buildSessionId(context, prefs);
    }

    static synchronized String refreshSessionId() {
        Context context = App.getContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (ApplicationPrefs.getInstance(context).getAppActivatedState() == 2) {
            long counter = prefs.getLong("dialerCounter", 0);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("dialerCounter", counter+1);
            // The counter is written before the id is rebuilt, so the new id uses the incremented
            // value; in other states the id is rebuilt from the unchanged counter.
            editor.commit();
        }
        instance.sessionId = buildSessionId(context, prefs);
        return instance.sessionId;
    }

    private static String buildSessionId(Context appContext, SharedPreferences preferences) {
        // An absent counter reads as 0.
        long counter = preferences.getLong("dialerCounter", 0);
        StringBuilder builder = new StringBuilder();
        builder.append("0U")
        .append(ApplicationPrefs.getInstance(appContext).getClientID())
        .append(CounterEncoder.getEncodedCounter(counter));
        return builder.toString();
    }

    public static String getCurrentSessionId() {
        return instance.sessionId;
    }

}
