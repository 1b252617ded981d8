/*
 * Draws the dots centred in a row. setCurrentView stores the index and redraws, and an index
 * outside 0 to numViews-1 leaves every dot light. numViews is read once from the layout, so it
 * never changes afterwards.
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
 * A row of dots, one per page (attribute num_views, 3 by default), the current page drawn dark.
 */
public class ViewIndicator extends View
{
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int numViews;
	private int currentView;

	public ViewIndicator(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.za_velretro_com_Ui_view_ViewIndicator);
		numViews = a.getInt(ResourceIds.za_velretro_com_Ui_view_ViewIndicator_num_views, 3);
		a.recycle();
	}

	public void setCurrentView(int index)
	{
		currentView = index;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float radius = Math.min(getHeight() / 2f, 4 * getResources().getDisplayMetrics().density);
		float step = radius * 4;
		// Centre of the first dot, which keeps the row centred: with width 100, radius 4 and 3
		// dots, step 16 gives x = (100 - 32) / 2 = 34, so the dots sit at 34, 50 and 66.
		float x = (getWidth() - step * (numViews - 1)) / 2;
		for (int i = 0; i < numViews; i++)
		{
			paint.setColor(i == currentView ? Color.DKGRAY : Color.LTGRAY);
			canvas.drawCircle(x + i * step, getHeight() / 2f, radius, paint);
		}
	}
}
