package za.velretro.com.Ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import za.velretro.com.R;

/**
 * The hotspot finder card of the dashboard. It shows either the finder entry (icon and title), a
 * hint to turn on location, or the hotspots nearby: their number and a flipper that cycles through
 * one preview row per hotspot. A spinner runs while the search is on.
 */
public class HotspotFinderView extends LinearLayout
{
	/**
	 * Also holds the spinner, so hiding this layout hides a running spinner too.
	 */
	private final LinearLayout finderLayout;
	private final ImageView finderIcon;
	private final TextView enableLocationText;
	private final LinearLayout nearbyLayout;
	private final TextView numberOfHotspotsText;
	private final ViewFlipper flipper;
	private final ProgressBar progressBar;

	public HotspotFinderView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(VERTICAL);
		setClickable(true);

		finderLayout = new LinearLayout(context);
		finderIcon = new ImageView(context);
		finderIcon.setImageResource(R.drawable.icon_preview_wifi);
		finderLayout.addView(finderIcon);
		TextView title = new TextView(context);
		title.setText(R.string.hotspot_finder_title);
		finderLayout.addView(title);
		progressBar = new ProgressBar(context);
		progressBar.setVisibility(GONE);
		finderLayout.addView(progressBar);
		addView(finderLayout);

		enableLocationText = new TextView(context);
		enableLocationText.setText(R.string.instruction_no_gps);
		enableLocationText.setVisibility(GONE);
		addView(enableLocationText);

		nearbyLayout = new LinearLayout(context);
		nearbyLayout.setOrientation(VERTICAL);
		numberOfHotspotsText = new TextView(context);
		nearbyLayout.addView(numberOfHotspotsText);
		flipper = new ViewFlipper(context);
		// Each preview stays 3000 ms (3 s) before the next one shows.
		flipper.setFlipInterval(3000);
		nearbyLayout.addView(flipper);
		nearbyLayout.setVisibility(GONE);
		addView(nearbyLayout);
	}

	/**
	 * Hidden views use GONE, not INVISIBLE, so they give up their space in the card.
	 */
	private static void show(View view, boolean show)
	{
		view.setVisibility(show ? VISIBLE : GONE);
	}

	public void showHotspotsFinderLayout(boolean show)
	{
		show(finderLayout, show);
	}

	public void showHotspotFinderIcon(boolean show)
	{
		show(finderIcon, show);
	}

	public void showEnableLocationTextView(boolean show)
	{
		show(enableLocationText, show);
	}

	public void showNearbyHotspotsLayout(boolean show)
	{
		show(nearbyLayout, show);
	}

	public void setProgressBar(boolean running)
	{
		show(progressBar, running);
	}

	/** The count as the search handler words it ("7", "10+"). */
	public void setNumberOfHotspotsText(String number)
	{
		// The resource string needs a string placeholder, or the count is left out of the text.
		numberOfHotspotsText.setText(String.format(getResources().getString(R.string.hotspots_nearby), number));
	}

	/** Drops the previews of an earlier search. */
	public void removeAllChildren()
	{
		// Flipping is stopped first, so the flipper is not left cycling with no children.
		flipper.stopFlipping();
		flipper.removeAllViews();
	}

	public void addLinearLayoutInViewFlipper(LinearLayout preview)
	{
		flipper.addView(preview);
	}

	public void showFirstChild()
	{
		// With no previews there is no child to display.
		if (flipper.getChildCount() > 0)
		{
			flipper.setDisplayedChild(0);
		}
	}

	/** Starts cycling through the previews when there is more than one. */
	public void flipView()
	{
		// A single preview stays put; flipping it would only redraw the same row.
		if (flipper.getChildCount() > 1)
		{
			flipper.startFlipping();
		}
	}
}
