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
 * The dashboard's hotspot finder card: a "find hotspots" row with its icon and a spinner, a hint
 * to turn location on, and the nearby hotspots (their count and a flipper that cycles through
 * their previews).
 */
public class HotspotFinderView extends LinearLayout {
	private static final int FLIP_INTERVAL_MS = 3000;

	private final LinearLayout finderLayout;
	private final ImageView finderIcon;
	private final ProgressBar progressBar;
	private final TextView enableLocationText;
	private final LinearLayout nearbyLayout;
	private final TextView numberOfHotspotsText;
	private final ViewFlipper flipper;

	public HotspotFinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);

		finderLayout = new LinearLayout(context);
		finderIcon = new ImageView(context);
		finderIcon.setImageResource(R.drawable.icon_preview_wifi);
		finderLayout.addView(finderIcon);
		TextView finderLabel = new TextView(context);
		finderLabel.setText(R.string.hotspot_finder_label);
		finderLayout.addView(finderLabel);
		progressBar = new ProgressBar(context);
		progressBar.setVisibility(View.GONE);
		finderLayout.addView(progressBar);
		addView(finderLayout);

		enableLocationText = new TextView(context);
		enableLocationText.setText(R.string.instruction_no_gps);
		enableLocationText.setVisibility(View.GONE);
		addView(enableLocationText);

		nearbyLayout = new LinearLayout(context);
		nearbyLayout.setOrientation(VERTICAL);
		numberOfHotspotsText = new TextView(context);
		nearbyLayout.addView(numberOfHotspotsText);
		flipper = new ViewFlipper(context);
		flipper.setFlipInterval(FLIP_INTERVAL_MS);
		nearbyLayout.addView(flipper);
		nearbyLayout.setVisibility(View.GONE);
		addView(nearbyLayout);
	}

	private static void show(View view, boolean show) {
		view.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void showHotspotsFinderLayout(boolean show) {
		show(finderLayout, show);
	}

	public void showHotspotFinderIcon(boolean show) {
		show(finderIcon, show);
	}

	public void showEnableLocationTextView(boolean show) {
		show(enableLocationText, show);
	}

	public void showNearbyHotspotsLayout(boolean show) {
		show(nearbyLayout, show);
		if (!show) {
			flipper.stopFlipping();
		}
	}

	public void setProgressBar(boolean spinning) {
		show(progressBar, spinning);
	}

	/**
	 * The count of nearby hotspots, as the caller words it ("7", "10+").
	 */
	public void setNumberOfHotspotsText(String number) {
		numberOfHotspotsText.setText(getResources().getString(R.string.hotspots_nearby, number));
	}

	public void addLinearLayoutInViewFlipper(LinearLayout hotspotPreview) {
		flipper.addView(hotspotPreview);
	}

	public void removeAllChildren() {
		flipper.stopFlipping();
		flipper.removeAllViews();
	}

	public void showFirstChild() {
		flipper.setDisplayedChild(0);
	}

	public void flipView() {
		flipper.startFlipping();
	}
}
