/*
 * Memoizes icon bitmaps by name. The first request for a name looks it up in ConfigManager's
 * directory records, decodes the record's icon file from the Profile directory, and stores the
 * result. A failed lookup or decode is stored as null as well, so it is not retried until flush
 * clears the map.
 */
package za.velretro.com.config;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;

public final class IconCache {

    private HashMap<String, Bitmap> cache;
    private static IconCache instance = null;


    private IconCache() {
        this.cache = new HashMap<String, Bitmap>();
    }

    public static IconCache getInstance() {

        if (instance == null) {
            instance = new IconCache();
        }
        return instance;
    }

    public final void flush() {
        this.cache.clear();
    }

    public final Bitmap getBitmap(Context context, String name) {

        Bitmap bmp = null;
        if (this.cache.containsKey(name)) {
            bmp = this.cache.get(name);
        } else {

            // try to load icon
            DirectoryRecord record = ConfigManager
                    .getInstance(context).getDirectoryRecord(name);
            if (record != null) {
                String path = context.getDir(
                        "Profile", 0) + "/" + record.getIcon();

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                bmp = BitmapFactory.decodeFile(path, options);
            }
            this.cache.put(name, bmp);
        }

        return bmp;
    }

    /**
     * When always is true, the cache is skipped and null is returned; when false, the call goes to
     * the two-argument form.
     */
    public final Bitmap getBitmap(Context context, String name, boolean always) {
        return        always ? null : this.getBitmap(context, name);
    }
}
