/*
 * Content URI of the hotspot provider, used by every query in HotspotDbWrapper.
 */
package za.velretro.com.Hotspot;

import android.net.Uri;

public final class HotspotUris {
    public static final Uri contentUri = Uri.parse("content://za.velretro.com.Hotspot.provider/Hotspots");
}
