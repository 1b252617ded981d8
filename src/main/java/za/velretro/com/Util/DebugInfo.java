/*
 * Builds a plain-text debug report of titled sections, each starting with "### ". The report lists
 * device and app version, application preferences, the top running task, total PSS memory, and the
 * toString output of the network list, connection, config and settings managers.
 */
package za.velretro.com.Util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;

import java.util.List;

import za.velretro.com.R;
import za.velretro.com.config.ApplicationPrefs;
import za.velretro.com.config.ConfigManager;
import za.velretro.com.config.IpassNwListStore;
import za.velretro.com.config.SettingsManager;
import za.velretro.com.conn.ConnectionManager;

public final class DebugInfo {

    /**
     * Asks ActivityManager for at most one task, the top one; a null or empty list leaves only the
     * section header and a blank line.
     */
    private static String getRunningTasksInfo(Context context) {
        String debugString = "";
        List <ActivityManager.RunningTaskInfo> tasks =
            ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
        if (tasks != null && tasks.size() == 1) {
            ActivityManager.RunningTaskInfo taskInfo = tasks.get(0);
            debugString = String.format("top: %s base: %s numActivities: %d numRunning: %d",
                                           taskInfo.topActivity.getShortClassName(),
                                           taskInfo.baseActivity.getShortClassName(),
                                           taskInfo.numActivities,
                                           taskInfo.numRunning
                                       );
        }
        return "### Running Tasks\n" + debugString + "\n";
    }

    /**
     * The target_class resource text is joined into the format pattern itself, so any '%' it
     * contains would be read as a format specifier.
     */
    public static String getDebugInfo(Context context) {

        // device info
        String info = String.format(
                          "### DEVICE INFO\n" +
                          "OS version: %s\n" +
                          "Manufacturer: %s\n" +
                          "Model: %s\n" +
                          context.getString(R.string.target_class) + " version: %s\n",
                          Build.VERSION.RELEASE,
                          Build.MANUFACTURER,
                          Build.MODEL,
                          App.getProductVersion(context) + " [" + context.getString(R.string.ipass_internal_version_number) + "]"
                      );

        // Appplication Preferences
        ApplicationPrefs prefs = ApplicationPrefs.getInstance(context);
        info += prefs.toString();
        info += getRunningTasksInfo(context);

        Debug.MemoryInfo mi = new Debug.MemoryInfo();
        Debug.getMemoryInfo(mi);
        // getTotalPss reports proportional set size in kilobytes for the current process.
        info += "### Memory Info\n" + mi.getTotalPss() + " kb\n";

        info += IpassNwListStore.getInstance(context).toString();
        info += ConnectionManager.getInstance(context).toString();
        info += ConfigManager.getInstance(context).toString();
        info += SettingsManager.getInstance(context).toString();
        info += getRunningTasksInfo(context);

        return info;
    }
}
