/*
 * Builds fixed paths under the external storage root once, in a static initializer, and derives a
 * per-package SD app directory on demand. All paths end with "/" except the zip and stack trace
 * files, so callers append names directly.
 */
package za.velretro.com.Util;

import android.content.Context;
import android.os.Environment;

import java.util.Locale;

public final class StoragePaths {

    public static final String sdCardRoot;
    public static final String resDir;
    public static final String rawDir;
    public static final String omDir;
    public static final String omZipFile;
    public static final String importDir;
    public static final String stacktrace1File;
    public static final String stacktrace2File;
    /**
     * Shared mutable cache; it starts as "" and is only changed by getSdAppDirPath.
     */
    private static String sdAppDir;
    public static String appTag = "iPassConnect";

    static {
        sdAppDir = "";
        // Read once when the class loads; later changes to external storage are not seen.
        sdCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        StringBuilder builder = new StringBuilder();
        builder.append(sdCardRoot);
        builder.append("res/");
        resDir = builder.toString();
        builder = new StringBuilder();
        builder.append(resDir);
        builder.append("raw/");
        rawDir = builder.toString();
        builder = new StringBuilder();
        builder.append(sdCardRoot);
        builder.append("OM/");
        omDir = builder.toString();
        builder = new StringBuilder();
        builder.append(sdCardRoot);
        builder.append("OM.zip");
        omZipFile = builder.toString();
        builder = new StringBuilder();
        builder.append(omDir);
        builder.append("Import/");
        importDir = builder.toString();
        builder = new StringBuilder();
        builder.append(omDir);
        builder.append("stacktrace_1.txt");
        stacktrace1File = builder.toString();
        builder = new StringBuilder();
        builder.append(omDir);
        builder.append("stacktrace_2.txt");
        stacktrace2File = builder.toString();
    }

    /**
     * Two specific package names, compared in lower case, each map to their own subfolder of
     * sdCardRoot. Any other package gets the last cached value, which is "" until a match has
     * occurred; then appended subpaths such as "OM/" become relative paths.
     */
    public static String getSdAppDirPath(Context ctx) {
        String packageName = ctx.getPackageName();
        if(packageName.toLowerCase(Locale.ENGLISH).equals("com.ipass.openmobile")) {
            StringBuilder builder = new StringBuilder();
            builder.append(sdCardRoot);
            builder.append("iPass/");
            sdAppDir = builder.toString();
        } else if(packageName.toLowerCase(Locale.ENGLISH).equals("de.telekom.wifimobilize")) {
            StringBuilder builder = new StringBuilder();
            builder.append(sdCardRoot);
            builder.append("wifiMobilize/");
            sdAppDir = builder.toString();
        }

        return sdAppDir;
    }
}
