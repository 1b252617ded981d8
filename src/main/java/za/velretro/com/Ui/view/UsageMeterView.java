package za.velretro.com.Ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal meter filled by a fraction: the mobile data used against its limit on the usage
 * screen, or one app's share in the app list. A full meter turns red unless alerts are off.
 */
public class UsageMeterView extends View
{
	private static final int FILL_COLOR = 0xFF43A047;
	private static final int ALERT_COLOR = 0xFFE53935;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private double fraction;
	private boolean showText;
	private boolean showAlert = true;

	public UsageMeterView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
		setMinimumHeight((int) (12 * getResources().getDisplayMetrics().density));
	}

	/**
	 * @param fraction used part, 1.0 being full (more is drawn full)
	 * @param showText whether the percentage is written on the meter
	 */
	public void setPercentage(double fraction, boolean showText)
	{
		// Only negatives are clamped, so values above 1 reach the text: 1.25 writes 125 %.
		this.fraction = Double.isNaN(fraction) ? 0 : Math.max(0, fraction);
		this.showText = showText;
		invalidate();
	}

	public void setShowAlert(boolean showAlert)
	{
		this.showAlert = showAlert;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float width = getWidth();
		float height = getHeight();
		paint.setColor(Color.LTGRAY);
		canvas.drawRect(0, 0, width, height, paint);
		// Red only at 1.0 or more, and only while alerts are on.
		paint.setColor(showAlert && fraction >= 1.0 ? ALERT_COLOR : FILL_COLOR);
		// The fill itself stops at the full width.
		canvas.drawRect(0, 0, (float) (width * Math.min(1.0, fraction)), height, paint);
		if (showText)
		{
			paint.setColor(Color.BLACK);
			paint.setTextAlign(Paint.Align.CENTER);
			// Centres the text vertically; ascent is negative, so this sets the baseline below the
			// middle.
			canvas.drawText(Math.round(fraction * 100) + "%", width / 2,
				height / 2 - (paint.ascent() + paint.descent()) / 2, paint);
		}
	}
}
