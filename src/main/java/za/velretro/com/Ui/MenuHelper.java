/*
 * Builds the options-menu labels for the current connection mode and flags, and starts the
 * matching screen or action when one is picked. Labels are read from resources once, in the
 * constructor. getPreferredOptions stores its result in options, and onSelected resolves a
 * position against that stored array by comparing label text. Positions must therefore come from
 * the list most recently returned.
 */
package za.velretro.com.Ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import java.util.ArrayList;

import za.velretro.com.R;
import za.velretro.com.Util.App;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.analytics.Analytics;

public final class MenuHelper {
	private Context context;
    /**
     * Holds the option_menu resource array at first, and is replaced by each call to
     * getPreferredOptions.
     */
    private String[] options;
    private String aboutOption;
    private String sendLogsOption;
    private String activateSettingsOption;
    private String autoConnectOption;
    private String accountOption;
    private String helpOption;
    private String privacyOption;
    private String hotspotDownloadOption;
    private String takeATourOption;
    private String settingsOption;
    private String usageOption;

    private static String TAG = "OM.MenuHelper";
    
    public MenuHelper(Context context) {
        this.context = context;
        
        Resources r = this.context.getResources();
        options = r.getStringArray(R.array.option_menu);
        activateSettingsOption = r.getString(R.string.option_activate_settings); 
        aboutOption = r.getString(R.string.option_about);
        sendLogsOption = r.getString(R.string.about_sendlogs);
        autoConnectOption = r.getString(R.string.option_autoconnect_settings); 
        accountOption = r.getString(R.string.option_account_settings);
        usageOption = r.getString(R.string.option_usage_settings);
        settingsOption = r.getString(R.string.settings);
        helpOption = r.getString(R.string.option_help);
        privacyOption = r.getString(R.string.option_privacy_policy);
        hotspotDownloadOption = r.getString(R.string.option_hotspot_download);
        takeATourOption = r.getString(R.string.option_take_a_tour);
    }

    public String[] getPreferredOptions(int connectionMode, boolean isWifiPaused, boolean hasWifiConfiguration, boolean autoConnectEnabled, boolean showHelp, boolean showPrivacyPolicy, boolean showHotspotDownload, boolean hideTakeATour) {
        
    	// don't bother to start up if we don't have any options
        if (options.length == 0) {
            // The check runs against the array returned by the previous call. If one call produces
            // an empty list, every later call returns null here.
            AppLogger.error(TAG, "no options found");
            return  null;
        }
        
        // decide which options to show based on the connection mode
        var optionsList = new ArrayList<String>();
    	// Mode 0 gives only send-logs. Mode 1 gives activation, then usage unless Wi-Fi is paused,
    	// then about. Mode 2 gives auto-connect when enabled, or account when auto-connect is off
    	// and a Wi-Fi configuration exists, then usage unless paused, then settings and about. Any
    	// other mode adds nothing in this switch.
    	switch (connectionMode)
    	{
	    	case 0:
	    		optionsList.add(sendLogsOption);
	    		break;
	    	
	    	case 1:
				optionsList.add(activateSettingsOption);
	    		if (!isWifiPaused) {
	                optionsList.add(usageOption);
	            }
	            optionsList.add(aboutOption);
	            break;
	    		
	    		
	    	case 2:
	            if (autoConnectEnabled) {
	                optionsList.add(autoConnectOption);
	            } else {
	            	if(hasWifiConfiguration)
	                    optionsList.add(accountOption);
	            }
	            if (!isWifiPaused)
	                optionsList.add(usageOption);
	            optionsList.add(settingsOption);
	            optionsList.add(aboutOption);
	    		break;
	    		
	    		
    	}
        
    	// Hide "Take a Tour" in the branded app
    	if (!App.isBranded())
    	{
    		optionsList.add(takeATourOption);
    	}
    	
            
    	
    	if (showHelp) {
            optionsList.add(helpOption);
        }
    	
    	if (showPrivacyPolicy)
    	{
    		// The privacy policy option replaces everything collected so far, but hotspot download
    		// can still follow it. With both flags set, the result is privacy policy, then hotspot
    		// download.
    		optionsList.clear();
    		optionsList.add(privacyOption);
    	}
    	
    	if (showHotspotDownload)
    	{
    		optionsList.add(hotspotDownloadOption);
    	}
    	
          // Stored so that onSelected resolves positions against this exact list.
          options = optionsList.toArray(new String[optionsList.size()]);
    	

        return options;
    }
    
    public void onSelected(int pos) 
    {    
        // The match is on label text, and the first equal label wins. Options therefore need
        // distinct strings to reach their own branches.
        if (options[pos].equals(aboutOption)) {
			Intent ab = new Intent(context, AboutActivity.class);
			ab.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(ab);       
        } else if (options[pos].equals(activateSettingsOption)) {
            // Branded builds open ActivationActivity; other builds go through WelcomeLauncher.
            if (App.isBranded()) {
                var wiz = new Intent(context, ActivationActivity.class);
                wiz.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(wiz);
            }
            else {
            	var w = new WelcomeLauncher(context);
            	w.startActivity();
            }
        } else if (options[pos].equals(autoConnectOption)) {
            var wiz = new Intent(context, AutoConnectSettingsActivity.class);
            wiz.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(wiz);
        } else if (options[pos].equals(settingsOption)) {
            var wiz = new Intent(context, SettingsPreferenceActivity.class);
            wiz.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(wiz);
        } else if (options[pos].equals(accountOption)) {
            var wiz = new Intent(context, AccountActivity.class);
            wiz.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(wiz);
        } else if (options[pos].equals(usageOption)) {
            var wiz = new Intent(context, UsageLimitActivity.class);
            wiz.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(wiz);
        } else if (options[pos].equals(sendLogsOption)) 
        {        
            // Send-logs hands the context to AppLogger instead of opening an activity.
            AppLogger.send(context);
            
        } else if (options[pos].equals(helpOption)) {
            var helpIntent = new Intent(context, HelpActivity.class);
            helpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);        
            context.startActivity(helpIntent);       
        } else if (options[pos].equals(privacyOption)) {    		
        	// The policy URL comes from resources and opens in whatever app handles ACTION_VIEW.
        	// Unlike the other intents, this one is not given the clear-top flag.
        	var policyUrlStr = context.getResources ().getString (R.string.privacy_policy_link_url);
        	
        	var uriUrl = Uri.parse (policyUrlStr);
        	
        	var launchBrowser = new Intent (Intent.ACTION_VIEW, uriUrl);        	
        	context.startActivity (launchBrowser);    	     
        
        } else if (options[pos].equals(hotspotDownloadOption)) {
            var dlhs = new Intent(context, HotspotDownloadActivity.class);
            dlhs.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(dlhs);
        } else if (options[pos].equals(takeATourOption)) {
            var takeTour = new Intent(context, TakeATourActivity.class);
            takeTour.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            
            // Analytics event for opening the tour
            Analytics.sendEvent ("ui_action",
            		"btn_tapped",
            		"take_a_tour",
            		1L);
            // The tour tap is sent to analytics before the tour activity starts.
            context.startActivity(takeTour);       
        }

    }
}
