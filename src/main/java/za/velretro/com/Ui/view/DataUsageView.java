/*
 * Draws a usage meter from two UsageBarView bars and their labels, using the layout that initView
 * inflates. initView must run with mode 2 or 3 before either setter, because the setters look up
 * views that only the inflated layout supplies. setUsageData scales the bars against the
 * configured usage limit and labels them with byte counts, the limit and the billing-period start
 * date. setWifiUsageData labels the bars with the previous and the given month. It then scales the
 * larger of its two byte counts to a full bar and the other in proportion.
 */
package za.velretro.com.Ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.util.Date;

import za.velretro.com.R;
import za.velretro.com.broadcast.BillingPeriod;
import za.velretro.com.broadcast.DataUnitConverter;
import za.velretro.com.Util.DateUtils;
import za.velretro.com.broadcast.UsageHelper;
import za.velretro.com.config.SettingsManager;

/**
 * The usage meter that shows the wifi and cellular usage in graphical form.
 */
public class DataUsageView extends RelativeLayout {

	private Context context;
	private DataUnitConverter usageMonitor;

	public DataUsageView(Context context) {
		super(context);
		this.context = context;
		usageMonitor = new DataUnitConverter(this.context);
	}

	public DataUsageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		usageMonitor = new DataUnitConverter(this.context);
	}
	
	/**Gets the short month name from a given number*/
	private static String getShortMonthName(int monthNum) {
	    // monthNum is a zero-based index into the default locale's short month names, so 0 gives
	    // January's short name; callers pass 0 to 11.
	    DateFormatSymbols dateFormatSymbols = new DateFormatSymbols();
	    String[] months = dateFormatSymbols.getShortMonths();
	    return months[monthNum];
	}
	
	public void initView(int mode)
	{
		// Mode 2 puts both bars in Wi-Fi mode and mode 3 only the left one; any other mode
		// inflates nothing.
		switch (mode)
		{
			case 2:
				View.inflate(context, R.layout.wifi_usage_meter, this);
				((UsageBarView) findViewById(R.id.left_block)).setWifiMode(true);
				((UsageBarView) findViewById(R.id.right_block)).setWifiMode(true);
			    break;
			case 3:
				View.inflate(context, R.layout.dual_usage_meter, this);
				((UsageBarView) findViewById(R.id.left_block)).setWifiMode(true);
			    break;
		}
		
	}

	/** Shows the wifi and cellular usage against the usage limit */
	public void setUsageData(int connMode, long cellularBytesUsed, long toBeLimit) {
		UsageBarView rightBar = (UsageBarView) findViewById(R.id.right_block);
		UsageBarView leftBar = (UsageBarView) findViewById(R.id.left_block);
		
		// A double limit makes the long-by-double divisions below fractional: 250,000,000 bytes
		// against a 1,000,000,000-byte limit gives 0.25. A zero limit gives Infinity, or NaN when
		// the usage is also 0.
		double limitBytes = SettingsManager.getInstance(context).getMdsUsageLimitBytes();
		rightBar.setPercentage(toBeLimit / limitBytes);
		leftBar.setPercentage(cellularBytesUsed / limitBytes);
		
		String  cellularUsageTxt = UsageHelper.getBytesString(toBeLimit);
		String  wifiUsageTxt = UsageHelper.getBytesString(cellularBytesUsed);
		
		leftBar.setBottomLabel(wifiUsageTxt);
		rightBar.setBottomLabel(cellularUsageTxt);

		String unitText = UsageHelper.getUnitString(SettingsManager.getInstance(context).getMdsUsageUnit());
		// The limit is formatted to one decimal in the default locale and followed by the unit
		// text, so a limit of 2.5 shows as "2.5" plus the unit.
		String limitTopTxt = String.format("%.1f",SettingsManager.getInstance(context).getMdsUsageLimit())+ unitText; 
		rightBar.setTopLabel(limitTopTxt);
		
		//Heading
		TextView leftHeading = (TextView) findViewById(R.id.left_label);
		TextView rightHeading = (TextView) findViewById(R.id.right_label);
		leftHeading.setText(getResources().getString(R.string.wifi_heading));
		rightHeading.setText(getResources().getString(R.string.cellular_heading));
		
		//Sub Heading
		TextView subHeading = (TextView) findViewById(R.id.month_label);
		// The sub-heading fills the resource template with the billing start date in medium date
		// style.
		final Date startDate = BillingPeriod.getBillingDate(context);
		subHeading.setText(String.format(getResources().getString(R.string.usage_meter_sub_heading), DateFormat.getDateInstance(DateFormat.MEDIUM)
				.format(startDate)));
		
		
		// Requests a redraw once the percentages and labels are updated.
		invalidate();
	}

	/**Compares the usage of the previous month with the given month*/
	public void setWifiUsageData(int month, long wifiBytesUsed, long cellularBytesUsed) {
		
		// Months are zero-based and the left bar shows the month before: month 0 (January) wraps
		// to 11 (December), and month 2 gives 1.
		int leftMonthIndex = (month == 0) ? 11 : month -1;
		int rightMonthIndex = month;
		
		TextView leftLabel = (TextView) findViewById(R.id.left_label);
		TextView rightLabel = (TextView) findViewById(R.id.right_label);
		
		UsageBarView leftBar = (UsageBarView) findViewById(R.id.left_block);
		UsageBarView rightBar = (UsageBarView) findViewById(R.id.right_block);
		
		//Heading
		leftLabel.setText(getShortMonthName(leftMonthIndex));
		rightLabel.setText(getShortMonthName(rightMonthIndex));
		
		leftLabel.setTextColor(getResources().getColor(R.color.use_heading_txt_color));
		rightLabel.setTextColor(getResources().getColor(R.color.use_heading_txt_color));
		
		leftLabel.setVisibility(View.VISIBLE);
		rightLabel.setVisibility(View.VISIBLE);
		
		String wifiUsageTxt = UsageHelper.getBytesString(wifiBytesUsed);
		String cellularUsageTxt = UsageHelper.getBytesString(cellularBytesUsed);
		leftBar.setBottomLabel(wifiUsageTxt);
		rightBar.setBottomLabel(cellularUsageTxt);
		
		// With both counts at zero the bars keep their earlier percentages; only the labels
		// change.
		if (wifiBytesUsed > 0 | cellularBytesUsed > 0)
		{
			// The larger count fills its bar and the other is scaled against it: 400 and 100 give
			// 1 and 0.25. Equal counts take the else branch, so both bars end at 1.
			if (wifiBytesUsed > cellularBytesUsed)
			{
				leftBar.setPercentage(1);
				rightBar.setPercentage(((double) cellularBytesUsed )/wifiBytesUsed);
			}
			else
			{
				rightBar.setPercentage(1);
				leftBar.setPercentage(cellularBytesUsed > 0 ? ((double) wifiBytesUsed)/cellularBytesUsed : 0);
			}
		}
		
		invalidate();
	}
}
