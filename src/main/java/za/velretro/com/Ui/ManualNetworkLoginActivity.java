/*
 * Edits the list of exclusive network names stored in ApplicationPrefs. onCreate adds one row per
 * saved name into a container whose first and last children are not rows, and the add button
 * inserts a single blank row. Save clears the stored list and re-appends every non-blank row,
 * while delete removes its name from prefs at once. Both save and delete broadcast an
 * OMWiFiNetworkExclusiveChangeEvent and send the excluded-network count to Analytics.
 */
package za.velretro.com.Ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import za.velretro.com.R;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.analytics.Analytics;
import za.velretro.com.analytics.AnalyticsDimension;
import za.velretro.com.config.ApplicationPrefs;
import za.velretro.com.bus.EventCenter;
import za.velretro.com.events.OMWiFiNetworkExclusiveChangeEvent;

public class ManualNetworkLoginActivity extends BaseActivity implements View.OnClickListener
{
	LinearLayout itemContainer;
	Button addButton;
	Button saveButton;
	private Button cancelButton;
	private TextView promptView;

	/**
	 * Holds the blank row created by the add button. hasNetworks is cleared when no names were
	 * saved.
	 */
	View lastEmptyItem;
	boolean hasNetworks = true;
	
	/**
	 * Supplies index strings for the content descriptions of filled rows. Blank rows do not
	 * advance it.
	 */
	private int itemCounter = 0;
	
	/**
	 * Inflates one row. A null or empty ssid gives the blank row, whose delete button is hidden.
	 * Each row is inserted just before the container's last child, so that child stays at the end.
	 * For example, with 4 children the new row goes in at index 3.
	 */
	private void addItem(String ssid)
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.item, null);
		ImageButton btnDelete = (ImageButton) view.findViewById(R.id.btnDelete);
		EditText editText = (EditText) view.findViewById(R.id.editText);

		// if there's no SSID to fill, this means it's adding the last empty item
		if (ssid == null || ssid.length() == 0) 
		{
			lastEmptyItem = view;
			btnDelete.setVisibility(View.INVISIBLE);
		}
		else
		{
			editText.setText(ssid);
			// give the item the counter's value then increment it
			int index = itemCounter++;
			editText.setContentDescription(String.valueOf(index));
			if (btnDelete != null)
			{
				btnDelete.setContentDescription(String.valueOf(index));	
			}

			
		}
		btnDelete.setOnClickListener(this);

		// The row gets three separate LoginFieldWatcher instances: one for text changes, one for
		// editor actions and one for touches.
		editText.addTextChangedListener(new LoginFieldWatcher(this,  btnDelete,  view));
		editText.setOnEditorActionListener(new LoginFieldWatcher(this,  btnDelete,  view));
		editText.setOnTouchListener(new LoginFieldWatcher(this,  btnDelete,  view));
		itemContainer.addView(view, itemContainer.getChildCount() - 1);
		editText.clearFocus();
		// Focus is cleared and then requested again, so the most recently added row ends up
		// focused.
		editText.requestFocus();
	}

	/**
	 * Shows the delete button of every row that holds a network name and hides it on blank rows.
	 * Only the children between the container's first and last are rows.
	 */
	void setupAddRemoveIcons()
	{
		// Index 0 and the last child are skipped because they are not rows.
		for (int i = 1; i < itemContainer.getChildCount() - 1; i++)
		{
			View row = itemContainer.getChildAt(i);
			EditText editText = (EditText) row.findViewById(R.id.editText);
			View btnDelete = row.findViewById(R.id.btnDelete);
			if (editText != null && btnDelete != null)
			{
				btnDelete.setVisibility(editText.getText().toString().trim().length() > 0 ? View.VISIBLE : View.INVISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) 
	{
		EditText item = null;
		
		switch (v.getId())
		{
		case R.id.btnAddNewItem:
			AppLogger.logUi("OM.ManualNetworkLoginActivity","add a new item");
			addItem(null);
			// The add button is hidden after one use, so at most one blank row is added while the
			// screen is open.
			addButton.setVisibility(View.GONE);
			break;
		case R.id.btnSave:
			AppLogger.logUi("OM.ManualNetworkLoginActivity","save");
			// Row count excludes the first and last children. For example, 5 children give rows 1
			// to 3.
			int total = itemContainer.getChildCount() - 2;
			// The stored list is cleared first and then rebuilt in row order from the non-blank,
			// trimmed names. A name entered twice is appended twice.
			ApplicationPrefs.getInstance(getApplicationContext()).cleanExclusiveNetwork();
			for (int i = 1; i <= total; i++)
			{
				if (itemContainer.getChildAt(i)!=null)
					item = (EditText)itemContainer.getChildAt(i).findViewById(R.id.editText);
				if (item != null)
				{
					String networkName = item.getText().toString().trim();
					if (networkName.length() > 0)
					{
						ApplicationPrefs.getInstance(getApplicationContext()).appendExclusiveNetwork(networkName);
						EventCenter.getInstance().broadcast(new OMWiFiNetworkExclusiveChangeEvent(networkName,true));
						Analytics.sendEvent("ui_action", "manual_login", networkName, 1L);
					}
				}
			}
			Analytics.sendCustomDimension(AnalyticsDimension.NUM_NETWORKS_EXCLUDED.index(), String.valueOf(total));
			setResult(RESULT_OK);
			finish();
			
			break;
		case R.id.btnCancel:
			AppLogger.logUi("OM.ManualNetworkLoginActivity","cancel");
			setResult(RESULT_CANCELED);
			finish();
			break;
		// Delete acts right away, without Save. It removes the name from prefs, broadcasts the
		// change, drops the row and reports the remaining stored count.
		case R.id.btnDelete:
			AppLogger.logUi("OM.ManualNetworkLoginActivity","delete an item");
			View parent = (View) v.getParent();
			EditText editText = (EditText) parent.findViewById(R.id.editText);
			if (editText != null)
			{
				String networkName = editText.getText().toString().trim();
				ApplicationPrefs.getInstance(getApplicationContext()).deleteExclusiveNetworks(networkName);
				EventCenter.getInstance().broadcast(new OMWiFiNetworkExclusiveChangeEvent(networkName,false));
				itemContainer.removeView((View) v.getParent());
				List list =  ApplicationPrefs.getInstance(getApplicationContext()).retriveExclusiveNetworks();
				Analytics.sendCustomDimension(AnalyticsDimension.NUM_NETWORKS_EXCLUDED.index(), String.valueOf(list.size()));
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manual_network_edit);

		itemContainer = (LinearLayout) findViewById(R.id.parentView);
		addButton = (Button) findViewById(R.id.btnAddNewItem);
		saveButton = (Button)findViewById(R.id.btnSave);
		cancelButton = (Button)findViewById(R.id.btnCancel);
		promptView = (TextView)findViewById(R.id.prompt);
		promptView.setText(String.format(getApplicationContext().getString(R.string.manual_network_prompt), getApplicationContext().getString(R.string.app_name)));
	
		addButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		List<String> networks = ApplicationPrefs.getInstance(getApplicationContext()).retriveExclusiveNetworks();
		for (int i = 0; i < networks.size(); i++)
		{
			addItem(networks.get(i));
		}
		// When nothing was saved, Save starts out disabled.
		if (networks.size() == 0)
		{
			saveButton.setEnabled(false);
			hasNetworks = false;
		}
		
	}	
}
