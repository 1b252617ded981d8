package za.velretro.com.Ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The on/off slider of the networks screen. On, the knob sits on the left; a tap or slide moves it
 * to the other side and tells the listener (stateChanged(true) for a slide to the left). While
 * touch is disabled the slider ignores the user and is drawn dimmed.
 */
public class SlideSwitch extends View
{
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF track = new RectF();
	private StateChangeListener listener;
	private boolean state;
	private boolean enableTouch = true;

	public SlideSwitch(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setClickable(true);
	}

	public void setOnChangeListener(StateChangeListener listener)
	{
		this.listener = listener;
	}

	/** Moves the knob without telling the listener: true = on (left). */
	public void setState(boolean on)
	{
		state = on;
		invalidate();
	}

	public void setEnableTouch(boolean enable)
	{
		enableTouch = enable;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Disabled, events are still consumed, so nothing under the slider reacts to them.
		if (!enableTouch)
		{
			return true;
		}
		// Any press that is released, whether a tap or a slide, counts as one toggle.
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			performClick();
		}
		return true;
	}

	@Override
	public boolean performClick()
	{
		// The base call still runs when touch is disabled; only the toggle and the listener are
		// skipped.
		super.performClick();
		if (enableTouch)
		{
			state = !state;
			invalidate();
			if (listener != null)
			{
				listener.stateChanged(state);
			}
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		float density = getResources().getDisplayMetrics().density;
		// Defaults to 72 x 32 dp; resolveSize lets an exact or smaller size from the layout win.
		setMeasuredDimension(resolveSize((int) (72 * density), widthMeasureSpec),
			resolveSize((int) (32 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float height = getHeight();
		float width = getWidth();
		track.set(0, 0, width, height);
		paint.setColor(state ? 0xFF43A047 : Color.GRAY);
		// setColor resets the alpha, so the dimming is set again after each colour.
		paint.setAlpha(enableTouch ? 255 : 100);
		// A corner radius of half the height makes the track a pill.
		canvas.drawRoundRect(track, height / 2, height / 2, paint);
		paint.setColor(Color.WHITE);
		paint.setAlpha(enableTouch ? 255 : 100);
		float knobX = state ? height / 2 : width - height / 2;
		// The knob is 2 px smaller than the track's half-height, leaving a rim around it.
		canvas.drawCircle(knobX, height / 2, height / 2 - 2, paint);
	}
}
