/*
 * Form for the mobile data usage limit. onCreate wires the views and fills the unit spinner from
 * unitLabels, and onResume loads the stored start day, warning flag, limit and unit from
 * SettingsManager into the form. The day-of-month dialog writes the chosen day into the start-date
 * button, and that label is what saveDetails parses back. Saving writes the settings, pushes the
 * cap to the usage helper and sends an analytics dimension. The caller then finishes the activity
 * and clears the usage data cache.
 */
package za.velretro.com.Ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import za.velretro.com.R;
import za.velretro.com.Ui.view.ActionBarView;
import za.velretro.com.Ui.view.DayOfMonthDialog;
import za.velretro.com.Ui.view.DaySelectedListener;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.analytics.Analytics;
import za.velretro.com.broadcast.UsageHelper;
import za.velretro.com.config.SettingsManager;
import za.velretro.com.service.ServiceLocator;

/**
 * View for the user to select the Usage Limit.
 */
public class UsageLimitActivity extends BaseActivity implements View.OnClickListener,
        DaySelectedListener {

    private EditText limitInput;
    private CheckBox warningCheckbox;
    private Spinner unitSpinner;
    private DayOfMonthDialog startDatePicker;
    private Button startDateButton;
    private Button saveButton;
    private Button cancelButton;

    private String logTag = "Om.UsageLimitActivity";
    /**
     * Static and refilled on every onCreate from string resources. Spinner positions follow its
     * order.
     */
    private static String[] unitLabels;

    // Index matches unit labels, value is number of bytes in one unit
    private final long[] unitMultipliers = { 1048576L, 1073741824L, 1099511627776L,
    };

    /**
     * Maps a stored byte multiplier to its position by exact match. For example, 1073741824 gives
     * 1. Any value not in the table, including 0, gives 0.
     */
    private int unitIndexOf(long unitBytes) {
        for (int i = 0; i < unitMultipliers.length; i++) {
            if (unitBytes == unitMultipliers[i]) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onClick(View v) {
        // The save, cancel and start-date buttons all register this activity as their click
        // listener.
        switch (v.getId()) {
        case R.id.btnLimitCancel:
            AppLogger.ui(logTag, "cancel");
            finish();
            break;
        // The activity finishes and the cache is cleared even when saveDetails returns early on an
        // invalid limit. finish() does not stop the remaining lines in this case.
        case R.id.btnLimitSave:
            saveDetails();
            finish();
            UsageHelper usageHelper = UsageHelper.getInstance(this);
            usageHelper.cleaDataCache();
            break;
        case R.id.start_date_button:
            startDatePicker.show();
            break;
        }
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Only two labels are built, so the spinner offers two positions.
        unitLabels = new String[]{getResources().getString(R.string.megabyte), getResources().getString(R.string.gigabyte)};
        setContentView(R.layout.usage_limit_activity);
        actionBar = (ActionBarView) findViewById(R.id.action_bar);

        startDateButton = (Button) this.findViewById(R.id.start_date_button);
        startDateButton.setOnClickListener(this);

        startDatePicker = new DayOfMonthDialog(this);
        startDatePicker.setOnSelectedListener(this);

        List<String> unitSpinnerLabels = new ArrayList<String>();
        for (int i = 0; i < unitLabels.length; i++) {
            // Each label gets a trailing space in the spinner.
            unitSpinnerLabels.add(unitLabels[i] + " ");
        }

        warningCheckbox = (CheckBox) findViewById(R.id.mds_limit_checkbox);
        limitInput = (EditText) findViewById(R.id.mds_limit);
        unitSpinner = (Spinner) findViewById(R.id.mds_unit);

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, unitSpinnerLabels);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        unitSpinner.setAdapter(arrayAdapter);

        saveButton = (Button) findViewById(R.id.btnLimitSave);
        saveButton.setOnClickListener(this);

        cancelButton = (Button) findViewById(R.id.btnLimitCancel);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onItemSelected(int index) {
        // Puts the picked day's text on the button, which saveDetails later parses.
        startDateButton.setText(startDatePicker.getItemText(index));
    }

    @Override
    protected void onResume() {
        super.onResume();
        SettingsManager setting = SettingsManager.getInstance(getApplicationContext());
        // Shows the day as plain digits, the form that saveDetails parses back.
        startDateButton.setText(""+setting.getMdsUsageStartDate());
        startDatePicker.setSelectedDay(setting.getMdsUsageStartDate());
        warningCheckbox.setChecked(setting.isMdsUsageWarningEnabled());
        // The limit is shown as a float string, for example "2.5".
        limitInput.setText(Float.toString(setting.getMdsUsageLimit()));
        // A stored unit that is not in the table selects the first entry.
        unitSpinner.setSelection(unitIndexOf(setting.getMdsUsageUnit()));

    }

    /**
     * Reads the form, validates the limit and writes every setting before pushing the cap.
     */
    public void saveDetails() {

        float limit;
        try {
            limit = Float.parseFloat(limitInput.getText().toString());
            // A zero or negative limit shows a toast and returns before anything is written.
            if (limit <=0) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.invalid_usage_limit),Toast.LENGTH_LONG).show();
                return;
            }
        } catch (NumberFormatException e) {
            // Text that is not a number is saved as a limit of 1.0 instead of being rejected.
            limit = 1.0f;
            AppLogger.i(logTag ,"Exception Occured :"+e.toString());
        }
        // set limit parameters
        SettingsManager setting = SettingsManager.getInstance(getApplicationContext());
        // The start day comes from the button's label, parsed as an integer.
        setting.setUsageStartDate(new Integer((String) startDateButton.getText()));
        setting.setMdsUsageWarningEnabled(warningCheckbox.isChecked());
        setting.setMdsUsageLimit(limit);
        // A spinner position outside the multiplier table, for example -1 when nothing is
        // selected, stores a unit of 0.
        int unitIndex = unitSpinner.getSelectedItemPosition();
        long multiplier = 0;
        if (unitIndex >= 0 && unitIndex < unitMultipliers.length) {
            multiplier = unitMultipliers[unitIndex];
        }
        setting.setMdsUsageUnit(multiplier);
        // update usage cap parameters
        ServiceLocator.getUsageHelper().setMdsCapParams(setting.isMdsUsageWarningEnabled(),setting.getMdsUsageLimitBytes(),setting.getMdsUsageStartDate(), true);
        String mdsUsageWarningEnabled;

        // Turns the flag into "ON" or "OFF" for the analytics value.
        if (setting.isMdsUsageWarningEnabled()){
            mdsUsageWarningEnabled = "ON" ;
        } else {
            mdsUsageWarningEnabled = "OFF" ;
        }
        // Rebuilt from the saved settings, so the value is for example "ON_2.5" followed by the
        // unit text.
        String mdsUsageLimitDimension= String.format("%.1f", SettingsManager.getInstance(getApplicationContext()).getMdsUsageLimit())
                + UsageHelper.getUnitString(SettingsManager.getInstance(getApplicationContext()).getMdsUsageUnit());

        Analytics.sendCustomDimension(6, mdsUsageWarningEnabled + "_"+mdsUsageLimitDimension );

        // Logs the saved limit in bytes, the warning flag and the start day.
        AppLogger.ui(logTag, String.format("save limit=%d warn=%s startDate=%d",
                setting.getMdsUsageLimitBytes(), setting.isMdsUsageWarningEnabled(),
                setting.getMdsUsageStartDate()));
    }

}
