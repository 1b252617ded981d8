package za.velretro.com.Ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * One vertical usage bar of DataUsageView: filled from the bottom by a fraction, with a label
 * above (the limit) and one below (the amount used). Wi-Fi bars and cellular bars differ in colour.
 */
public class UsageBarView extends View
{
	private static final int WIFI_COLOR = 0xFF1E88E5;
	private static final int CELLULAR_COLOR = 0xFFF57C00;

	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean wifiMode;
	private double percentage;
	private String topLabel = "";
	private String bottomLabel = "";

	public UsageBarView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		textPaint.setColor(Color.DKGRAY);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
		setMinimumHeight((int) (120 * getResources().getDisplayMetrics().density));
		setMinimumWidth((int) (60 * getResources().getDisplayMetrics().density));
	}

	public void setWifiMode(boolean wifi)
	{
		wifiMode = wifi;
		invalidate();
	}

	/** fraction of the full bar; values outside 0..1 (or not a number) are drawn clamped */
	public void setPercentage(double fraction)
	{
		// NaN is mapped to 0, since Math.min and Math.max would pass it through.
		percentage = Double.isNaN(fraction) ? 0 : Math.max(0, Math.min(1, fraction));
		invalidate();
	}

	public void setTopLabel(String label)
	{
		topLabel = label == null ? "" : label;
		invalidate();
	}

	public void setBottomLabel(String label)
	{
		bottomLabel = label == null ? "" : label;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// One line of 1.3 times the text size is kept free above the bar and one below it, for the
		// labels.
		float lineHeight = textPaint.getTextSize() * 1.3f;
		float top = lineHeight;
		float bottom = getHeight() - lineHeight;
		float width = getWidth();
		// Each baseline sits one descent above the bottom of its line, so descenders stay inside
		// the view.
		canvas.drawText(topLabel, width / 2, lineHeight - textPaint.descent(), textPaint);
		canvas.drawText(bottomLabel, width / 2, getHeight() - textPaint.descent(), textPaint);

		barPaint.setColor(Color.LTGRAY);
		// The bar covers the middle half of the width.
		canvas.drawRect(width / 4, top, width * 3 / 4, bottom, barPaint);
		barPaint.setColor(wifiMode ? WIFI_COLOR : CELLULAR_COLOR);
		// Filled from the bottom: a bar from 20 to 100 at 0.25 fills from 80 down to 100.
		canvas.drawRect(width / 4, bottom - (float) ((bottom - top) * percentage), width * 3 / 4, bottom, barPaint);
	}
}
