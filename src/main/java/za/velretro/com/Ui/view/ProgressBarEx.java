/*
 * Stores a progress value clamped to 0..100, plus an indicator drawable and text options read from
 * the ProgressBarEx styleable attributes. The setters only store a value and invalidate, and
 * onDraw paints everything from that state. The track is a 6 px band centred vertically, light
 * grey across the full width and green up to the progress.
 */
package za.velretro.com.Ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import za.velretro.com.ResourceIds;

/**
 * A progress bar (0..100) with an indicator drawable riding on the end of the filled part and the
 * percentage written beside it, shifted by the offset attribute.
 */
public class ProgressBarEx extends View
{
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Drawable progressIndicator;
	private final int textColor;
	private final float offset;
	private int progress;

	public ProgressBarEx(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.ProgressBarEx);
		progressIndicator = a.getDrawable(ResourceIds.ProgressBarEx_progressIndicator);
		if (progressIndicator != null)
		{
			// Gives the drawable from the attribute its intrinsic size, because onDraw centres it
			// by its bounds and empty bounds would draw nothing.
			progressIndicator.setBounds(0, 0, progressIndicator.getIntrinsicWidth(),
				progressIndicator.getIntrinsicHeight());
		}
		paint.setTextSize(a.getDimension(ResourceIds.ProgressBarEx_textSize,
			12 * getResources().getDisplayMetrics().scaledDensity));
		textColor = a.getColor(ResourceIds.ProgressBarEx_textColor, Color.DKGRAY);
		offset = a.getDimension(ResourceIds.ProgressBarEx_offset, 0);
		a.recycle();
		setMinimumHeight((int) (24 * getResources().getDisplayMetrics().density));
	}

	public void setProgress(int progress)
	{
		// Out-of-range input is clamped: 150 becomes 100 and -3 becomes 0.
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	/** The drawable keeps the bounds its caller gave it. */
	public void setProgressIndicator(Drawable drawable)
	{
		progressIndicator = drawable;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float width = getWidth();
		float middle = getHeight() / 2f;
		// On a 300 px wide bar at 40%, the fill ends at 120 px.
		float end = width * progress / 100f;
		paint.setColor(Color.LTGRAY);
		canvas.drawRect(0, middle - 3, width, middle + 3, paint);
		paint.setColor(0xFF43A047);
		canvas.drawRect(0, middle - 3, end, middle + 3, paint);
		if (progressIndicator != null)
		{
			canvas.save();
			// Centres the indicator on the end of the fill and on the track's middle; at 0% or
			// 100%, half of it hangs past the view's edge.
			canvas.translate(end - progressIndicator.getBounds().width() / 2f,
				middle - progressIndicator.getBounds().height() / 2f);
			progressIndicator.draw(canvas);
			canvas.restore();
		}
		paint.setColor(textColor);
		// Past the halfway mark the text is right-aligned before the fill end, otherwise
		// left-aligned after it, keeping it toward the middle: with offset 8, at 120 of 300 px it
		// starts at 128, and at 240 it ends at 232.
		paint.setTextAlign(end > width / 2 ? Paint.Align.RIGHT : Paint.Align.LEFT);
		float textX = end > width / 2 ? end - offset : end + offset;
		// The baseline sits 6 px above the centre, 3 px above the top edge of the track.
		canvas.drawText(progress + "%", textX, middle - 6, paint);
	}
}
