/*
 * Pager adapter that shows the activity's downloaded photos, one ImageView per page. The page
 * count reads photoRefs live, so pages appear as PhotoDownloadTask appends bitmaps and calls
 * refreshPhotos. Each page's ImageView is also the key object the pager uses to match, and later
 * remove, that page.
 */
package za.velretro.com.Ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

final class PhotoPagerAdapter extends PagerAdapter {
    final HotspotDetailActivity activity;

    private PhotoPagerAdapter(HotspotDetailActivity activity) {
        super();
        this.activity = activity;
        return;
    }

    PhotoPagerAdapter(HotspotDetailActivity activity, byte ignored) {
        this(activity);
        return;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView(((ImageView) object));
        return;
    }

    @Override
    public final int getCount() {
        return this.activity.photoRefs.size();
    }

    @Override
    @SuppressLint(value={"NewApi"})
    public final Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(this.activity.appContext);
        // Position must be below photoRefs.size(); the cast assumes the list holds Bitmaps.
        imageView.setImageBitmap((Bitmap) this.activity.photoRefs.get(position));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ((ViewPager) container).addView(imageView, 0);
        return imageView;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // An identity match, since instantiateItem returns the view itself as the key.
        return view == ((ImageView) object);
    }
}
