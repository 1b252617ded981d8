package za.velretro.com.Ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import za.velretro.com.R;

/**
 * Bar chart of the usage screen: the last 7 days, 4 weeks or 6 billing periods, chosen with the
 * buttons above the chart or by tapping the chart (next period). Each slot has a Wi-Fi bar and,
 * in type 2, a mobile bar beside it. The values come already scaled to the unit of the label.
 */
public class UsageGraphView extends LinearLayout
{
	private static final int WIFI_COLOR = 0xFF1E88E5;
	private static final int MOBILE_COLOR = 0xFFF57C00;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Button[] periodButtons = new Button[3];
	private int graphType = 1;
	private int period;
	private Date currentDay = new Date();
	/**
	 * Indexed by period (0 daily, 1 weekly, 2 monthly), then by series (0 Wi-Fi, 1 mobile), then
	 * by slot.
	 */
	private final double[][][] usage = new double[3][][];
	private final String[] labels = new String[3];

	public UsageGraphView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(VERTICAL);
		// LinearLayout skips onDraw unless this is cleared, and the chart is drawn there.
		setWillNotDraw(false);
		setMinimumHeight((int) (180 * getResources().getDisplayMetrics().density));
		paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
		setOnClickListener(new UsageGraphClickRelay(this));
	}

	/** Type 1 draws the Wi-Fi usage only, type 2 Wi-Fi and mobile usage. */
	public void initView(int type)
	{
		graphType = type;
		// Buttons are built only once, so calling initView again changes the type without adding
		// another row.
		if (getChildCount() == 0)
		{
			LinearLayout buttons = new LinearLayout(getContext());
			int[] names = { R.string.usage_graph_daily, R.string.usage_graph_weekly, R.string.usage_graph_monthly };
			for (int i = 0; i < names.length; i++)
			{
				periodButtons[i] = new Button(getContext());
				periodButtons[i].setText(names[i]);
				periodButtons[i].setOnClickListener(new UsageGraphClickHandler(this));
				// Weight 1 with zero width gives the three buttons equal widths.
				buttons.addView(periodButtons[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			}
			addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		showPeriod(period);
	}

	public void setUsageData(Date currentDay, double[][] daily, double[][] weekly, double[][] monthly,
		String dailyLabel, String weeklyLabel, String monthlyLabel)
	{
		// The arrays are kept as passed, not copied; later changes to them show on the next draw.
		this.currentDay = currentDay;
		usage[0] = daily;
		usage[1] = weekly;
		usage[2] = monthly;
		labels[0] = dailyLabel;
		labels[1] = weeklyLabel;
		labels[2] = monthlyLabel;
		invalidate();
	}

	/** A period button shows its period; a tap on the chart moves on to the next period. */
	void handleClick(View view)
	{
		for (int i = 0; i < periodButtons.length; i++)
		{
			if (view == periodButtons[i])
			{
				showPeriod(i);
				return;
			}
		}
		// Any other view, such as the chart itself, moves on to the next period, with monthly
		// wrapping round to daily.
		showPeriod((period + 1) % 3);
	}

	private void showPeriod(int index)
	{
		period = index;
		for (int i = 0; i < periodButtons.length; i++)
		{
			// The buttons exist only after initView, so this can run before they do.
			if (periodButtons[i] != null)
			{
				periodButtons[i].setSelected(i == index);
				periodButtons[i].setTextColor(i == index ? Color.BLACK : Color.GRAY);
			}
		}
		invalidate();
	}

	/** Name of the slot, the last slot being the current day, week or billing period. */
	private String slotName(int slot, int slots)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(currentDay);
		// Slots count back from the last one: with 7 slots, slot 0 is 6 days, weeks or months
		// back.
		int back = slots - 1 - slot;
		if (period == 0)
		{
			cal.add(Calendar.DAY_OF_YEAR, -back);
			// Uses the default locale, so day and month names follow the device language.
			return new SimpleDateFormat("EEE").format(cal.getTime());
		}
		if (period == 1)
		{
			cal.add(Calendar.DAY_OF_YEAR, -7 * back);
			return new SimpleDateFormat("d/M").format(cal.getTime());
		}
		cal.add(Calendar.MONTH, -back);
		return new SimpleDateFormat("MMM").format(cal.getTime());
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		double[][] data = usage[period];
		// Nothing is drawn for a period without data.
		if (data == null || data.length == 0 || data[0] == null)
		{
			return;
		}
		// The mobile series is drawn only in type 2 and only when a second row exists.
		int series = graphType == 2 && data.length > 1 ? 2 : 1;
		// The slot count comes from the Wi-Fi row; the mobile row needs at least as many values.
		int slots = data[0].length;
		double max = 0;
		for (int s = 0; s < series; s++)
		{
			for (double value : data[s])
			{
				// One maximum over both series keeps Wi-Fi and mobile bars on the same scale.
				max = Math.max(max, value);
			}
		}

		float lineHeight = paint.getTextSize() * 1.3f;
		// The chart starts below the button row, leaving one line for the unit label.
		float top = (getChildCount() > 0 ? getChildAt(0).getBottom() : 0) + lineHeight;
		float bottom = getHeight() - lineHeight;
		float slotWidth = (float) getWidth() / slots;
		// Bars fill 80 % of a slot: at 50 px a slot, that is 40 px, or 20 px a bar for two series.
		float barWidth = slotWidth * 0.8f / series;

		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(labels[period] == null ? "" : labels[period], 0, top - paint.descent(), paint);
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < slots; i++)
		{
			float left = i * slotWidth + slotWidth * 0.1f;
			for (int s = 0; s < series; s++)
			{
				// When every value is 0, no bar is drawn and there is no division by zero.
				float height = max > 0 ? (float) ((bottom - top) * data[s][i] / max) : 0;
				paint.setColor(s == 0 ? WIFI_COLOR : MOBILE_COLOR);
				canvas.drawRect(left + s * barWidth, bottom - height, left + (s + 1) * barWidth, bottom, paint);
			}
			paint.setColor(Color.DKGRAY);
			canvas.drawText(slotName(i, slots), i * slotWidth + slotWidth / 2, getHeight() - paint.descent(), paint);
		}
	}
}
