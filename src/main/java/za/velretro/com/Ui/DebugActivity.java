/*
 * Lists three debug areas in a ListView. A tap opens a dialog whose choices go to the listener for
 * that area; a long click on the list opens a text-input dialog. The log-level and simulate
 * listeners receive the same array the dialog shows, so a chosen index matches its name.
 */
package za.velretro.com.Ui;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

/**
 * Hidden debug screen (opened by a long click on the networks screen while debugging is on):
 * sets the log level, simulates a Wi-Fi-only or old device, and exports, imports, clears or
 * consolidates the usage database. A long click asks for a text.
 */
public class DebugActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Order must match the switch in onItemClick: position 0 is log level, 1 is simulate device,
	 * and any other position is the database.
	 */
	private static final String[] ITEMS = { "Log level", "Simulate device", "Usage database" };
	private static final String[] LEVEL_NAMES = { "VERBOSE", "DEBUG", "INFO", "WARN", "ERROR" };
	private static final String[] SIMULATE_NAMES = { "None", "Wi-Fi only", "Old Android version", "Both" };
	private static final String[] DB_ACTIONS = { "Export", "Import", "Clear", "Consolidate today" };

	AsyncTask currentTask;
	EditText inputText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView itemList = new ListView(this);
		itemList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, ITEMS));
		itemList.setOnItemClickListener(this);
		itemList.setOnLongClickListener(new DebugLongClickListener(this));
		setContentView(itemList);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(ITEMS[position])
				.setNegativeButton(android.R.string.cancel, new NoopClickListener(this));
		switch (position) {
		case 0:
			builder.setItems(LEVEL_NAMES, new LogLevelClickListener(this, LEVEL_NAMES));
			break;
		case 1:
			builder.setItems(SIMULATE_NAMES, new SimulateClickListener(this, SIMULATE_NAMES));
			break;
		// Position 2 lands here, as would any item later added after it.
		default:
			builder.setItems(DB_ACTIONS, new DebugActionClickListener(this));
			break;
		}
		builder.show();
	}

	final void handleLongClick() {
		// Each long click creates a new EditText and replaces the field, so inputText always
		// refers to the newest dialog's input.
		inputText = new EditText(this);
		new AlertDialog.Builder(this).setView(inputText)
				.setPositiveButton(android.R.string.ok, new LengthCheckClickListener(this))
				.setNegativeButton(android.R.string.cancel, new NoopClickListener(this))
				.show();
	}
}
