/*
 * Hosts an action bar with a settings button that opens an options dialog and a debug indicator
 * image. The menu opens only while the settings button is visible, and showSettingsMenu controls
 * that. When it opens, onMenu reads preference and configuration flags and asks MenuHelper for the
 * item names. It shows them in a dialog whose clicks pass the chosen index back to the same
 * MenuHelper. onTouchEvent counts consecutive long rightward swipes, and the third one in a row
 * flips the stored debug setting, updates the indicator and shows a toast.
 */
package za.velretro.com.Ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import za.velretro.com.R;
import za.velretro.com.Ui.MenuHelper;
import za.velretro.com.Util.App;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.config.ApplicationPrefs;
import za.velretro.com.config.ConfigManager;
import za.velretro.com.config.SettingsManager;
import za.velretro.com.state.IpAssignment;

public class ActionBarView extends FrameLayout
{
	Context context;
	private Button settingsButton;
	private ImageView debugIndicator;
	MenuHelper optionsMenuHelper;
	/**
	 * Number of consecutive qualifying right swipes; any shorter or leftward release resets it to
	 * 0, as does a debug toggle.
	 */
	private int tapCount = 0;
	/**
	 * X position of the last ACTION_DOWN, compared with the ACTION_UP position to measure the
	 * swipe.
	 */
	private float downX;
	private float upX;

	private final String logTag = "OM.ActionBarView";
	/**
	 * Set by showHelpSettings and passed unchanged to getPreferredOptions each time the menu is
	 * built.
	 */
	private boolean helpSettingsShown = false;

	/**
	 * Forwards the index of the tapped dialog item to the MenuHelper created in the constructor.
	 */
	class MenuItemClickListener implements DialogInterface.OnClickListener
	{
		public void onClick(DialogInterface dialog, int item)
		{
           MenuHelper m = ActionBarView.this.optionsMenuHelper;
           m.onSelected(item);
		}
	}

	class SettingsClickListener implements View.OnClickListener
	{
		public void onClick(View v)
		{
            ActionBarView.this.onMenu();
		}
	}

	class DebugClickListener implements View.OnClickListener
	{
		public void onClick(View v)
		{
		}
	}

	/**
	 * The settings button starts INVISIBLE, so onMenu does nothing until showSettingsMenu(true) is
	 * called; the debug indicator's first visibility follows the stored debug setting.
	 */
	public ActionBarView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		View.inflate(context, R.layout.action_bar, this);

		ImageView divider = (ImageView) findViewById(R.id.divider);
		divider.setBackgroundColor(getResources().getColor(R.color.divider_background));

		settingsButton = (Button) findViewById(R.id.settings_button);
		settingsButton.setVisibility(View.INVISIBLE);
		settingsButton.setOnClickListener(new SettingsClickListener());

		debugIndicator = (ImageView) findViewById(R.id.debug_indicator);
		debugIndicator.setOnClickListener(new DebugClickListener());

		showDebugIndicator(SettingsManager.getInstance(getContext().getApplicationContext()).isDebugging());

		optionsMenuHelper = new MenuHelper(this.context);

	}

	public void onMenu()
	{
		// Guard: when the settings button is INVISIBLE the method returns without showing
		// anything.
		if (View.VISIBLE == settingsButton.getVisibility())
		{
			ApplicationPrefs prefs = ApplicationPrefs.getInstance(context);
			
			int appState = prefs.getAppActivatedState();
			boolean wifiOnly = false;
			{
				// Wi-Fi-only menu options apply when either preference flag is set.
				wifiOnly = prefs.isWiFiOnly() || prefs.isPreFroyo();
			}
			boolean showAccountAndSettings = prefs.isAccountSettingsEnabled();
			boolean showSSO = ApplicationPrefs.getInstance(context).isAccountSettingsEnabled();
			boolean showHelp = ConfigManager.getInstance(context).helpFileExisits(context);
			
			boolean showReleaseCloudPrinting = true;
			boolean showAutoConnect = ConfigManager.getInstance(context).showAutoConnect();
			boolean showHostpotFinder = false;
			
			
			// Hotspot finder visibility depends on the activation state: 0 hides it, 1 shows it,
			// and any other state is decided by configuration below.
			switch (ApplicationPrefs.getInstance(App.getContext()).getAppActivatedState())
			{
				case 0: showHostpotFinder = false; break;
	
				case 1: showHostpotFinder = true; break;
	
				default:
					String localUrl = ConfigManager.getInstance(App.getContext()).getHotspotWebBasedUrl();
	                String uHotspotFinderName = ConfigManager.getInstance(App.getContext()).getHotspotHostname();
	                
					// A configured web-based hotspot URL takes precedence and hides the finder.
					if(localUrl != null)
					{
						showHostpotFinder = false;
					}
					else if(uHotspotFinderName == null && App.isBranded())
					{
                        String mUrl = ConfigManager.getInstance(App.getContext()).getHotspotFinderUrl();
                        if (mUrl != null)
                        {
                            // For a branded app with no hotspot hostname, the finder shows only if
                            // its configured URL contains one of three fixed prefixes; with no URL
                            // at all it shows.
                            if(mUrl.contains("http://mobile-hotspot-finder.vendor.example/") || mUrl.contains("http://hotspot-finder.vendor.example/") || mUrl.contains("http://www.vendor.example"))
                                showHostpotFinder = true;
                            else 
                                showHostpotFinder = false;
                        }
                        else
						{
							showHostpotFinder = true;
						}
					}
	                else
	                {
	                	// A configured hostname, or an unbranded app without one, shows the
	                	// finder.
	                	showHostpotFinder = true;
	                }
			}

			// The auto-connect flag passed here is true only when the credential type is
			// AUTO_ASSIGNED and configuration allows auto-connect.
			String[] itemNames = optionsMenuHelper.getPreferredOptions(appState, wifiOnly, showAccountAndSettings,
				(IpAssignment.AUTO_ASSIGNED == SettingsManager.getInstance(context).getCredType()) && showAutoConnect,
				showHelp, helpSettingsShown,showHostpotFinder,showReleaseCloudPrinting);

			// The chosen position is passed unchanged to onSelected, so it must match the
			// order of the names returned here.
			new AlertDialog.Builder(context).setItems(itemNames, new MenuItemClickListener()).create().show();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
				case MotionEvent.ACTION_DOWN:
				{
					// Returning true on ACTION_DOWN keeps this view receiving the rest of the
					// gesture, including the ACTION_UP that the swipe count needs.
					this.downX = event.getX();
					return true;
				}
				case MotionEvent.ACTION_UP:
				{
					this.upX = event.getX();
					// Positive means the finger moved right: down at 50 and up at 300 gives 250,
					// which counts; up at 200 gives 150, which resets the count.
					float deltaX = upX - downX;
	
					// count consecutive swipes to the right
					if (deltaX > 200)
					{
						tapCount++;
					}
					else
					{
						tapCount = 0;
					}
					break;
				}
		}
					
		// three swipes in a row toggle debug mode
		if (tapCount == 3)
		{
			// Resetting first means another toggle needs three fresh swipes.
			tapCount = 0;
			// The new state is the negation of the stored one, so the indicator, toast and log all
			// show the value just written.
			boolean wasDebugging = SettingsManager.getInstance(getContext().getApplicationContext()).isDebugging();
			boolean isDebugging = !wasDebugging;

			SettingsManager.getInstance(getContext().getApplicationContext()).setDebug(isDebugging);

			showDebugIndicator(isDebugging);

			String message = isDebugging ? "debug enabled" : "debug disabled";
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			AppLogger.i(logTag, "debug mode " + (isDebugging ? "enabled" : "disabled"));
		}
		// tapCount changes only on ACTION_UP, so the toggle fires right after the third qualifying
		// release.
		return super.onTouchEvent(event);
	}

	public void showDebugIndicator(boolean show)
	{
		// GONE frees the indicator's layout space when it is hidden.
		debugIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void showHelpSettings(boolean status)
	{
	  helpSettingsShown = status;
	}

	public void showSettingsMenu(boolean show)
	{
		if(show)
		{
			settingsButton.setVisibility(View.VISIBLE);
		}
		else
		{
			// INVISIBLE keeps the button's space in the layout and also makes onMenu a no-op.
			settingsButton.setVisibility(View.INVISIBLE);
		}
	}

}
