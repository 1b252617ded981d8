package za.velretro.com.Ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * The pages of the usage screen (graph, mobile meter, app list) side by side, one screen wide
 * each, paged by flings and snapped to the nearest page on release. The pages are the layout's
 * content; setViews puts them back after the screen has cleared the view for a new binding.
 */
public class UsageViews extends HorizontalScrollView
{
	/**
	 * Package-private so the fling and touch listeners built with this view can reach these
	 * fields.
	 */
	ViewIndicator viewChangeListener;
	int currentIndex;
	GestureDetector gestureDetector;
	private View pages;

	public UsageViews(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new UsageViewsFlingListener(this));
		setOnTouchListener(new UsageViewsTouchListener(this));
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		// Keeps the single inflated child, so setViews can add it back after it is removed.
		pages = getChildAt(0);
	}

	/**
	 * Shows the pages again, from the first. The screen itself hides what a pre-Froyo or
	 * Wi-Fi-only device does not show.
	 */
	public void setViews(boolean preFroyo, boolean wifiOnly, double maxUsage, String label)
	{
		// Added back only when detached, since adding a view that already has a parent throws.
		if (pages != null && pages.getParent() == null)
		{
			addView(pages);
		}
		currentIndex = 0;
		scrollTo(0, 0);
	}

	public void setViewIndicator(ViewIndicator indicator)
	{
		viewChangeListener = indicator;
		// The indicator must not be null; it is set to the current page at once.
		indicator.setCurrentView(currentIndex);
	}

	/** Each page gets the width of this view, so that one page fills the screen. */
	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
	{
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		if (pages instanceof ViewGroup && width > 0)
		{
			ViewGroup group = (ViewGroup) pages;
			for (int i = 0; i < group.getChildCount(); i++)
			{
				group.getChildAt(i).getLayoutParams().width = width;
			}
			// Posted so the new widths are laid out after the pass that reported this size change.
			post(new Runnable()
			{
				@Override
				public void run()
				{
					pages.requestLayout();
				}
			});
		}
	}
}
