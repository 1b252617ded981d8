/*
 * Handles touches on UsageViews. Each event goes to the gesture detector first; if the detector
 * does not consume it, lifting or cancelling the touch snaps the scroll to the nearest page.
 * Nothing is consumed while no change listener is set.
 */
package za.velretro.com.Ui.view;

import android.view.MotionEvent;
import android.view.View;

final class UsageViewsTouchListener
  implements View.OnTouchListener
{
  final UsageViews views;

  UsageViewsTouchListener(UsageViews paramUsageViews)
  {
    this.views = paramUsageViews;
  }

  public final boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    boolean bool = false;
    if (this.views.viewChangeListener != null)
    {
      // A fling handled by the detector skips the snap below.
      if (this.views.gestureDetector.onTouchEvent(paramMotionEvent))
      {
        bool = true;
      }
      else if ((paramMotionEvent.getAction() == 1) || (paramMotionEvent.getAction() == 3))
      {
        // on release or cancel, snap to the page nearest to the scroll position
        int j = this.views.getScrollX();
        // Uses the width of the touched view, not that of the container.
        int k = paramView.getMeasuredWidth();
        // Rounds to the nearest page: scrollX 1000 with a width of 720 gives (1000 + 360) / 720 =
        // 1, so the view settles at x 720.
        this.views.currentIndex = ((j + k / 2) / k);
        this.views.viewChangeListener.setCurrentView(this.views.currentIndex);
        int i = this.views.currentIndex * k;
        this.views.smoothScrollTo(i, 0);
        bool = true;
      }
    }
    return bool;
  }
}
