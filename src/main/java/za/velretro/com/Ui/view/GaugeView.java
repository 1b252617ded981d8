/*
 * Reads its options from the GaugeView styleable attributes and keeps only the clamped target rate
 * and the focus flag as changing state. setTargetDataRate and setFocus store a value and
 * invalidate, and onDraw repaints everything from that state. angleOf maps a value to a canvas
 * angle and is shared by the ticks and the needle, so both follow the same scale. Rim, tick,
 * needle and text sizes are fractions of the view's smaller side, so the dial scales with the
 * view.
 */
package za.velretro.com.Ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import za.velretro.com.ResourceIds;

/**
 * The data-rate dial of the speed test: a scale from scaleStartValue to scaleEndValue kbps swept
 * over 360 - 2 * scaleStartAngle degrees with the gap at the bottom, its divisions, a needle at the
 * target rate and the rate as text. Without focus the dial is drawn greyed out.
 */
public class GaugeView extends View
{
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final boolean showOuterRim;
	private final boolean showNeedle;
	private final boolean showScale;
	private final boolean showText;
	private final float outerRimWidth;
	private final float needleWidth;
	private final float needleHeight;
	private final float scaleStartValue;
	private final float scaleEndValue;
	private final float scaleStartAngle;
	private final int divisions;
	private final int subdivisions;
	private final String textUnit;
	private final int textValueColor;
	private final int textUnitColor;
	private double targetDataRate;
	private boolean focus;

	public GaugeView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.GaugeView);
		showOuterRim = a.getBoolean(ResourceIds.GaugeView_showOuterRim, true);
		showNeedle = a.getBoolean(ResourceIds.GaugeView_showNeedle, true);
		showScale = a.getBoolean(ResourceIds.GaugeView_showScale, true);
		showText = a.getBoolean(ResourceIds.GaugeView_showText, true);
		// The rim and needle sizes here are fractions of the dial's smaller side, not pixels: 0.04
		// on a 400 px view gives a 16 px rim.
		outerRimWidth = a.getFloat(ResourceIds.GaugeView_outerRimWidth, 0.04f);
		needleWidth = a.getFloat(ResourceIds.GaugeView_needleWidth, 0.02f);
		needleHeight = a.getFloat(ResourceIds.GaugeView_needleHeight, 0.32f);
		scaleStartValue = a.getFloat(ResourceIds.GaugeView_scaleStartValue, 0f);
		scaleEndValue = a.getFloat(ResourceIds.GaugeView_scaleEndValue, 10000f);
		scaleStartAngle = a.getFloat(ResourceIds.GaugeView_scaleStartAngle, 30f);
		divisions = a.getInt(ResourceIds.GaugeView_divisions, 10);
		subdivisions = a.getInt(ResourceIds.GaugeView_subdivisions, 5);
		String unit = a.getString(ResourceIds.GaugeView_textUnit);
		textUnit = unit == null ? "Kbps" : unit;
		textValueColor = a.getColor(ResourceIds.GaugeView_textValueColor, Color.BLACK);
		textUnitColor = a.getColor(ResourceIds.GaugeView_textUnitColor, Color.DKGRAY);
		a.recycle();
		// The minimum is 160 dp each way, which is 320 px on a density 2 screen.
		setMinimumHeight((int) (160 * getResources().getDisplayMetrics().density));
		setMinimumWidth((int) (160 * getResources().getDisplayMetrics().density));
	}

	/** Moves the needle to this rate in kbps (clamped to the scale). */
	public void setTargetDataRate(double kbps)
	{
		// Clamping keeps the needle inside the swept arc; with the defaults, 12000 is drawn at
		// 10000 and -5 at 0.
		targetDataRate = Math.max(scaleStartValue, Math.min(scaleEndValue, kbps));
		invalidate();
	}

	public void setFocus(boolean focus)
	{
		this.focus = focus;
		invalidate();
	}

	/** Canvas angle (0 = 3 o'clock, clockwise) of a value on the scale. */
	private float angleOf(double value)
	{
		// With the default start angle of 30, the sweep is 300 degrees: 0 lands at 120 (lower
		// left, since angles grow clockwise), 5000 at 270 (straight up) and 10000 at 420, which is
		// 60 (lower right).
		float sweep = 360 - 2 * scaleStartAngle;
		// The fraction is 0 at the start value and 1 at the end value; the end must differ from
		// the start for the division to give an angle.
		double fraction = (value - scaleStartValue) / (scaleEndValue - scaleStartValue);
		return (float) (90 + scaleStartAngle + sweep * fraction);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float size = Math.min(getWidth(), getHeight());
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The 0.9 factor leaves a margin of 0.05 of the size between the rim circle and the view's
		// edge.
		float radius = size / 2f * 0.9f;
		int scaleColor = focus ? Color.DKGRAY : Color.LTGRAY;

		paint.setStyle(Paint.Style.STROKE);
		if (showOuterRim)
		{
			paint.setStrokeWidth(size * outerRimWidth);
			paint.setColor(scaleColor);
			canvas.drawCircle(cx, cy, radius, paint);
		}
		if (showScale)
		{
			paint.setStrokeWidth(size * 0.01f);
			paint.setColor(scaleColor);
			// With 10 divisions and 5 subdivisions there are 50 steps and 51 ticks, one at each
			// end; every fifth tick is long, starting at 0.8 of the radius instead of 0.88.
			int ticks = divisions * subdivisions;
			for (int i = 0; i <= ticks; i++)
			{
				double angle = Math.toRadians(angleOf(scaleStartValue + (scaleEndValue - scaleStartValue) * i / ticks));
				float inner = radius * (i % subdivisions == 0 ? 0.8f : 0.88f);
				canvas.drawLine(cx + (float) Math.cos(angle) * inner, cy + (float) Math.sin(angle) * inner,
					cx + (float) Math.cos(angle) * radius * 0.95f, cy + (float) Math.sin(angle) * radius * 0.95f, paint);
			}
		}
		// Fill style makes the hub circle at the needle's base solid; the needle line itself takes
		// its thickness from the stroke width.
		paint.setStyle(Paint.Style.FILL);
		if (showNeedle)
		{
			double angle = Math.toRadians(angleOf(targetDataRate));
			paint.setColor(focus ? Color.RED : Color.GRAY);
			paint.setStrokeWidth(size * needleWidth);
			float length = size * needleHeight;
			canvas.drawLine(cx, cy, cx + (float) Math.cos(angle) * length, cy + (float) Math.sin(angle) * length, paint);
			canvas.drawCircle(cx, cy, size * 0.04f, paint);
		}
		if (showText)
		{
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(size * 0.1f);
			paint.setColor(focus ? textValueColor : Color.GRAY);
			// The rate is rounded to whole units and drawn half a radius below the centre, with
			// the unit beneath it at 0.68; without focus the value turns grey while the unit keeps
			// its colour.
			canvas.drawText(String.valueOf(Math.round(targetDataRate)), cx, cy + radius * 0.5f, paint);
			paint.setTextSize(size * 0.06f);
			paint.setColor(textUnitColor);
			canvas.drawText(textUnit, cx, cy + radius * 0.68f, paint);
		}
	}
}
