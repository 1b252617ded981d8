/*
 * Turns horizontal flings on UsageViews into page changes across three pages, indices 0 to 2. A
 * fling counts when the finger moved more than 5 pixels horizontally and the horizontal velocity
 * exceeds 300. It then moves currentIndex one step, clamped to the ends, tells the view change
 * listener, and smooth-scrolls to that page.
 */
package za.velretro.com.Ui.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class UsageViewsFlingListener extends GestureDetector.SimpleOnGestureListener
{
  final UsageViews views;

  UsageViewsFlingListener(UsageViews paramUsageViews)
  {
    this.views = paramUsageViews;
  }

  public final boolean onFling(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2)
  {
    boolean bool = false;

    // Without a change listener, flings are not consumed.
    if (this.views.viewChangeListener == null)
      return bool;

    try
    {
      // 2 = fling to the next page, 1 = fling to the previous page, 0 = no page change
      int i;
      // Start x minus end x above 5 means the finger moved left, which advances to the next page.
      if ((paramMotionEvent1.getX() - paramMotionEvent2.getX() > 5.0F) && (Math.abs(paramFloat1) > 300.0F))
        i = 2;
      else if ((paramMotionEvent2.getX() - paramMotionEvent1.getX() > 5.0F) && (Math.abs(paramFloat1) > 300.0F))
        i = 1;
      else
        i = 0;
      if (i != 0)
      {
        // Each page is as wide as the container, so page n starts at n times this width.
        int j = this.views.getMeasuredWidth();
        if (i == 1)
          this.views.currentIndex = this.views.currentIndex > 0 ? this.views.currentIndex - 1 : 0;
        else
          this.views.currentIndex = this.views.currentIndex < 2 ? this.views.currentIndex + 1 : 2;
        this.views.viewChangeListener.setCurrentView(this.views.currentIndex);
        // For example, from page 1 with a width of 720, a left fling sets the index to 2 and
        // scrolls to x 1440.
        this.views.smoothScrollTo(this.views.currentIndex * j, 0);
        bool = true;
      }
    }
    catch (Exception localException)
    {
      // a failed fling is ignored
    }
    return bool;
  }
}
