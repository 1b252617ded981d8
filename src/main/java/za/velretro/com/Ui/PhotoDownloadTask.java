/*
 * Downloads one image in the background and, on completion, applies it to the detail screen by
 * type: gallery photos are appended to photoRefs, a street view image is shown or replaced by a
 * static map search, the no-street-view image is kept as a reference, and a static map fills the
 * empty street view slot. Each branch also cancels its DownloadCountDownTimer (for photos, only
 * once all have loaded), so HotspotDetailHandler receives no timeout afterward.
 */
package za.velretro.com.Ui;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import za.velretro.com.Hotspot.HotspotUtils;
import za.velretro.com.Util.AppLogger;

final class PhotoDownloadTask extends AsyncTask<String, Void, Bitmap> {
    final HotspotDetailActivity activity;
    // 0 is photo, 1 is street view, 2 is the no-street-view image, 3 is static map
    private int type;

    public PhotoDownloadTask(HotspotDetailActivity activity, int type) {
        super();
        this.activity = activity;
        this.type = type;
        return;
    }

    @Override
    protected final Bitmap doInBackground(String... urls) {
        // Only the first URL is fetched; any further arguments are ignored.
        return HotspotUtils.HttpGetImage(urls[0]);
    }

    @Override
    protected final void onPostExecute(Bitmap bitmap) {
        // photoLoadCount counts only non-null photos.
        if ((this.type == 0) && (bitmap != null)) {
            this.activity.photoLoadCount++;
        }
        if (this.type == 0) {
            synchronized (this) {
                if (bitmap != null) {
                    this.activity.photoRefs.add(bitmap);
                    this.activity.photoProgress.setVisibility(8);
                    HotspotDetailActivity.refreshPhotos(this.activity);
                }
                // The photo timer stops only when every photo has arrived; with photoCount 3 and
                // one failed download, the count stays at 2 and the timer later posts a timeout,
                // which cancels the remaining tasks.
                if ((this.activity.photoLoadCount == this.activity.photoCount) && (this.activity.photoTimer != null)) {
                    this.activity.photoTimer.cancel();
                    this.activity.photoTimer = null;
                    AppLogger.debug("OM.HotspotDetailActivity", "cancel mPhotoDownloadCountDown.");
                }
            }
        }
        if (this.type == 1) {
            // An image equal to the no-street-view image means no street view exists here
            if ((bitmap == null) || ((this.activity.noStreetViewBitmap == null) || (this.activity.noStreetViewBitmap.sameAs(bitmap)))) {
                HotspotDetailActivity.startStaticMapSearch(this.activity);
                // searchStarted tells StreetViewClickListener whether to open street view (true)
                // or the map screen (false).
                this.activity.searchStarted = false;
            } else {
                ((ImageView) this.activity.streetViewImageRef.get()).setImageBitmap(bitmap);
                this.activity.searchStarted = true;
                ((ImageView) this.activity.streetViewImageRef.get()).setVisibility(0);
            }
            if (this.activity.streetViewTimer != null) {
                this.activity.streetViewTimer.cancel();
                this.activity.streetViewTimer = null;
                AppLogger.debug("OM.HotspotDetailActivity", "cancel mStreetViewDownloadCountDown.");
            }
        }
        if (this.type == 2) {
            // The reference is replaced even by null, which makes later street view results fall
            // back to the static map.
            this.activity.noStreetViewBitmap = bitmap;
            if (bitmap != null) {
                // Saved to internal storage under Temp as noStreetviewImage.png.
                HotspotUtils.saveImageToInternalMemory(this.activity.appContext, bitmap, "Temp", "noStreetviewImage.png");
            }
            if (this.activity.noStreetViewTimer != null) {
                this.activity.noStreetViewTimer.cancel();
                this.activity.noStreetViewTimer = null;
                AppLogger.debug("OM.HotspotDetailActivity", "cancel mNoStreetViewDownloadCountDown.");
            }
        }
        if (this.type == 3) {
            if (bitmap != null) {
                ((ImageView) this.activity.emptyStreetViewImageRef.get()).setImageBitmap(bitmap);
            } else {
                // A failed static map download shows the empty street view image instead.
                HotspotDetailActivity.showEmptyStreetView(this.activity);
            }
            this.activity.streetViewLayout.setVisibility(0);
            if (this.activity.staticMapTimer != null) {
                this.activity.staticMapTimer.cancel();
                this.activity.staticMapTimer = null;
                AppLogger.debug("OM.HotspotDetailActivity", "cancel mStaticMapDownloadCountDown.");
            }
        }
        return;
    }
}
