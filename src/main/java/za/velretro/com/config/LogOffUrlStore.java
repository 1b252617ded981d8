/*
 * Keeps one logoff URL per network id in the app's default SharedPreferences, under the key id +
 * ".logoff". For "home" that key is "home.logoff", and getLogOffUrl returns "" when nothing is
 * stored.
 */
package za.velretro.com.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class LogOffUrlStore
{
    /**
     * Static and shared by every instance, so load must run before add, getLogOffUrl or toString,
     * which otherwise throw NullPointerException.
     */
    private static SharedPreferences preferences = null;

    public final void add(String idString, String url)
    {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(idString + ".logoff",url);
        editor.commit();
    }

    public final String getLogOffUrl(String ssid)
    {
        return preferences.getString(ssid + ".logoff","");
    }

    public final void load(Context context)
    {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public final String toString()
    {
        return preferences.getAll().toString();
    }
}
