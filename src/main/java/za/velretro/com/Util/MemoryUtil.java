package za.velretro.com.Util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Storage helpers.
 */
public final class MemoryUtil {

    /**
     * True for a MAC address in "xx:xx:xx:xx:xx:xx" form that is not all zeros.
     */
    public static boolean isValidBssid(final String bssid) {
        // matches needs the whole string to fit; either case is accepted.
        return bssid != null && bssid.matches("([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}")
                && !bssid.equals("00:00:00:00:00:00");
    }

    /**
     * The directory subDir below the private directory baseDir, made if missing.
     */
    public static File getSubDirectory(final Context context, final String baseDir, final String subDir) {
        File dir = new File(context.getDir(baseDir, Context.MODE_PRIVATE), subDir);
        // Does nothing when the directory already exists.
        dir.mkdirs();
        return dir;
    }

    /**
     * Free space of the internal data storage, in megabytes.
     */
    public static long freeMemory() {
        // The data partition, which holds the app's private files.
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Whole megabytes, rounded down: 1.5 MB free gives 1.
        return stat.getAvailableBytes() / (1024 * 1024);
    }
}
