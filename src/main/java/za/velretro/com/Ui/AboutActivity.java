/*
 * Shows an about screen with the app version, the profile ID and version, and an optional
 * activation email, plus buttons to update the profile, replace it, send logs, and open more-info
 * and legal screens. onCreate binds the views and routes all five buttons to onClick, which
 * dispatches on the view id. refreshAboutInfo recomputes what is shown from ApplicationPrefs,
 * ConfigManager and SettingsManager; it runs on every onResume and after a successful update. A
 * manual update sets updateInProgress, and its outcome reaches the user either through
 * onProvisionCallback or through onResume reading ProvisionManager's last status.
 */
package za.velretro.com.Ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import za.velretro.com.R;
import za.velretro.com.Ui.dialog.DialogHelper;
import za.velretro.com.Ui.dialog.MessageLevel;
import za.velretro.com.Ui.notifications.ButtonType;
import za.velretro.com.Ui.notifications.Message2;
import za.velretro.com.Ui.notifications.NotificationBuilder;
import za.velretro.com.Ui.notifications.NotificationButton;
import za.velretro.com.Ui.notifications.NotificationMode;
import za.velretro.com.Ui.notifications.NotificationsManager;
import za.velretro.com.Ui.notifications.ResourceKey;
import za.velretro.com.Ui.notifications.TitleText;
import za.velretro.com.Ui.view.ActionBarView;
import za.velretro.com.Util.App;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.DebugInfo;
import za.velretro.com.Util.LegalInfoHelper;
import za.velretro.com.Update.ActivationStatus;
import za.velretro.com.Update.ProvisionManager;
import za.velretro.com.Update.ProvisionState;
import za.velretro.com.Update.ProvisionStatus;
import za.velretro.com.analytics.Analytics;
import za.velretro.com.config.ApplicationPrefs;
import za.velretro.com.config.ConfigManager;
import za.velretro.com.config.SettingsManager;
import za.velretro.com.events.OMProvisionEvent;
import za.velretro.com.state.IpAssignment;

public class AboutActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Tag passed to every AppLogger call in this class.
     */
    private static String logTag = "OM.AboutActivity";
	
    private Button updateButton;
    private Button replaceProfileButton;
    private Button sendLogsButton;
    private Button moreInfoButton;
    private Button legalInfoButton;
    /**
     * Holds the last text handed to an alert or progress dialog; onClick, onProvisionCallback and
     * onResume all overwrite it before showing it.
     */
    private String statusMessage;
    private TextView appVersionText;
    private TextView profileIdText;
    private TextView activationEmailText;
    private ImageView logoImage;
    /**
     * Replaced by a new helper on each onResume before it decides the legal button's visibility.
     */
    public LegalInfoHelper legalInfoHelper = null;
    
    /**
     * Set only when doUpdateImmediate answers STATUS_UPDATE_IN_PROGRESS; a completed provision
     * callback or the next onResume clears it.
     */
    private boolean updateInProgress = false;
    private DialogHelper dialogManager;
	
    
    public AboutActivity() {
    	// Built at construction, so the dialog helper exists before onCreate and every later
    	// callback; it gets the fragment manager reference available at that moment.
    	dialogManager =  new DialogHelper(getSupportFragmentManager());
	}

    /**
     * Updates the view fields with the values from the config manager and application prefs
     */
    private void refreshAboutInfo(){

    	// Any exception below is logged with its message only, so views after the failing step
    	// keep their previous values.
    	try {

    		// activated state value is 2
    		final boolean activated = ApplicationPrefs.getInstance(AboutActivity.this).getAppActivatedState() == 2 ? true:false;

    		// With a non-empty logo name, the file is decoded from the app's private "Profile"
    		// directory, e.g. name "logo.png" gives getDir("Profile", 0) + "/logo.png". If
    		// decoding returns null, the current image is kept rather than falling back to the
    		// launcher icon.
    		if (ConfigManager.getInstance(AboutActivity.this).getLogoImage().length() > 0) {

    			final BitmapFactory.Options options = new BitmapFactory.Options();
    			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
    			final Bitmap bitmapImage = BitmapFactory.decodeFile((getDir("Profile", 0) + "/" + ConfigManager.getInstance(AboutActivity.this).getLogoImage()), options);

    			if (bitmapImage != null) {
    				logoImage.setImageBitmap(bitmapImage);
    			}
    		} else {
    			logoImage.setImageResource(R.drawable.launcher_icon);
    		}


    		try 
    		{
    			PackageManager pm = getApplicationContext().getPackageManager();
    			// Branded builds render "<version label> <versionName> [ <internal version> ]";
    			// other builds omit the bracketed part.
    			if(App.isBranded())
    			{
    				PackageInfo info = pm.getPackageInfo(getApplicationContext().getPackageName(), 0);
    					appVersionText.setText(getString(R.string.moreinfo_app_version) + " " + info.versionName 
    						+ " [ "+ this.getResources().getString(R.string.ipass_internal_version_number) +" ]" );
    			}
    			else
    			{
    				PackageInfo info = pm.getPackageInfo(getApplicationContext().getPackageName(), 0);
    					appVersionText.setText(getString(R.string.moreinfo_app_version) + " " + info.versionName);

    			}
    		} catch (PackageManager.NameNotFoundException e) {
    			// On this failure the version text is left as it was and the rest of the refresh
    			// continues.
    			AppLogger.e(logTag, "Name not found");
    		}


    		if (activated) {

    			String testModeMessage = "";

    			// Test profiles get the test-mode text after the version. For profile version 5 on
    			// a normal profile, the line reads "<profile id label> <id> v5".
    			if (ConfigManager.getInstance(getApplicationContext()).isTestProfile()) 
    			{
    				testModeMessage = getString(R.string.moreinfo_test_mode);
    				testModeMessage = "v"+ ConfigManager.getInstance(getApplicationContext()).getProfileVersion() + " " + testModeMessage;
    			}
    			else
    			{
    				testModeMessage = "v"+ ConfigManager.getInstance(getApplicationContext()).getProfileVersion();
    			}
    			profileIdText.setText(getString(R.string.moreinfo_profile_id) + " " + ConfigManager.getInstance(getApplicationContext()).getProfileID() 
    					+ " " + testModeMessage);

    		} else {
    			profileIdText.setText(getString(R.string.moreinfo_profile_id) + " " + getString(R.string.moreinfo_unactivated));
    		}

    		// Manual updates are offered only to activated installs.
    		if (activated) {
    			updateButton.setVisibility(View.VISIBLE);
    		} else {
    			updateButton.setVisibility(View.GONE);
    			AppLogger.i(logTag, "Updates not allowed");
    		}
    		if (activated) 
    		{
    			// Replacing the profile is hidden for auto-assigned credentials or when the
    			// Accuris file is present; otherwise the config's replace-profile switch decides.
    			final boolean isAutoRegistration = (SettingsManager.getInstance(getApplicationContext()).getCredType() == IpAssignment.AUTO_ASSIGNED) ? true:false;
    			final boolean isAccurisRegistration = ConfigManager.getInstance(getApplicationContext()).isAccurisFilePresent();
    			// reset profile not available for auto and accuris
    			if(isAutoRegistration || isAccurisRegistration)
    				replaceProfileButton.setVisibility(View.GONE);
    			else 
    			{
    				if(ConfigManager.getInstance(getApplicationContext()).isReplaceProfileEnabled())
    				{
    					replaceProfileButton.setVisibility(View.VISIBLE);
    				}
    				else
    				{
    					replaceProfileButton.setVisibility(View.GONE);
    				}
    			}
    		} 
    		else 
    		{
    			replaceProfileButton.setVisibility(View.GONE);
    		}


    		/** if in auto-registration, need to display the email address on the 'about' screen **/
    		final SettingsManager settings = SettingsManager.getInstance( getApplicationContext() );
    		// Recomputed from the same settings check used for the replace-profile button.
    		final boolean isAutoRegistration = (settings.getCredType() == IpAssignment.AUTO_ASSIGNED) ? true:false;
    		if ( activated && isAutoRegistration ) {

    			final String emailAddresslabel = getString( R.string.lbl_email );
    			activationEmailText.setVisibility( View.VISIBLE);

    			// Produces "<email label> <activation email>", separated by one space.
    			final String formattedEmailAddress = String.format("%s %s", emailAddresslabel, settings.getActivationEmail() );
    			activationEmailText.setText( formattedEmailAddress );

    		} else {
    			activationEmailText.setVisibility( View.GONE);
    		}
    	} catch (Exception e) {
    		AppLogger.e(logTag, "Exception: " + e.getMessage());
    	}

    }
    
    @SuppressWarnings("deprecation")
    private void showAlert(String alertMessage) {


    	// Every alert here uses an empty title and the INFO level.
    	dialogManager.showOkAlert("", alertMessage, true, MessageLevel.INFO); 
    }
	
    @SuppressWarnings("deprecation")
    private void showProgress(String title, String message) 
    {
	    dialogManager.showProgressMessage(title, message, true);
    }
    
   
    
	/*
	 *  (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
    @Override
    public void onClick(View v) 
    {
    	switch (v.getId()) {
    	case R.id.update_btn:
    	    
    	    // Records the manual update tap with a count of 1 before the update is requested.
    	    Analytics.sendEvent("ui_action", "btn_tapped", "manual_profile_update", 1L);
    		/* Ask for an immediate profile update */
    		AppLogger.ui(logTag, "Check for update" );
    		// The status comes back synchronously. Only two values are handled:
    		// STATUS_NOT_POSSIBLE shows a no-connection alert, and STATUS_UPDATE_IN_PROGRESS sets
    		// the flag and shows progress. Any other status shows nothing here.
    		ProvisionStatus result  = ProvisionManager.getInstance(getApplicationContext()).doUpdateImmediate();

    		if (result == ProvisionStatus.STATUS_NOT_POSSIBLE) {
    			statusMessage = getString(R.string.about_update_no_connection);
    			showAlert(statusMessage);
    		} else if (result == ProvisionStatus.STATUS_UPDATE_IN_PROGRESS )
    		{
    			/* Show progress dialog .. till we get the result */
    			updateInProgress = true;
    			statusMessage = getString(R.string.about_checking_update);
    			showProgress("",statusMessage);
    		}

    		break;
    	case R.id.btn_replace_profile:

    		// Builds an Accept/Cancel warning dialog; the user's choice is handled by
    		// AboutDismissListener, which is given this activity.
    		final NotificationBuilder notificationBuilder = new NotificationBuilder(new ResourceKey("ID"), NotificationMode.Dialog);
    		notificationBuilder.setTitle(new TitleText(R.string.hdr_profile))
    		.addMessage(new Message2(R.string.moreinfo_replace_warning_message))
    		.addButton(new NotificationButton(ButtonType.Accept, R.string.Ok))
    		.addButton(new NotificationButton(ButtonType.Reject, R.string.Cancel));
    		NotificationsManager.getInstance().postNotification(notificationBuilder, new AboutDismissListener(this));
    		break;
    	case R.id.seng_logsbtn:
    		
    		/** First, we will collect data and print it so as to be included with log files */
			AppLogger.i(logTag, "\n" + DebugInfo.getDebugInfo(getApplicationContext()));

    		AppLogger.ui(logTag, "Send Logs" );
    		// Disabled to stop repeat sends; onResume enables it again.
    		sendLogsButton.setEnabled(false);
    		AppLogger.send(this);
    		break;
    	case R.id.more_info_btn:
    		AppLogger.ui(logTag, "More Info" );
    		Intent moreinfointent = new Intent();
    		moreinfointent.setClass(this, MoreInfoActivity.class);
    		startActivity(moreinfointent);
    		break;
    		
    	case R.id.btn_legal_information:
    	    
    	    AppLogger.ui(logTag, "Legal Info" );
    	    Intent legalactivity = new Intent();
    	    legalactivity.setClass(this, LegalActivity.class);
    	    startActivity(legalactivity);
    	    break;
    	}
    }

    
    // ~ Inherited events -----------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity );
		// Assigns the action bar field inherited from BaseActivity.
		actionBar = (ActionBarView)findViewById(R.id.action_bar);	
		logoImage = (ImageView)findViewById(R.id.logoimage);
		updateButton = (Button)findViewById(R.id.update_btn);
	    replaceProfileButton = (Button)findViewById(R.id.btn_replace_profile);
		sendLogsButton = (Button)findViewById(R.id.seng_logsbtn);
		moreInfoButton = (Button)findViewById(R.id.more_info_btn);
		legalInfoButton = (Button)findViewById(R.id.btn_legal_information);
		
		appVersionText = (TextView)findViewById(R.id.AboutActivity_appversion);
		profileIdText = (TextView)findViewById(R.id.AboutActivity_proifle_ID);
		activationEmailText = ((TextView)findViewById(R.id.AboutActivity_activation_email));
		
		// All five buttons share this activity's onClick, which switches on the button id.
		updateButton.setOnClickListener(this);
		sendLogsButton.setOnClickListener(this);
		replaceProfileButton.setOnClickListener(this);
		moreInfoButton.setOnClickListener(this);
		legalInfoButton.setOnClickListener(this);
	}
	
    @Override
    protected void onPause() {
		    super.onPause();
		   
	}
	
    /**
     * Called as a result of start update. Shows the status of updated based on the operation state and result
     */
    @Override
    public void onProvisionCallback( OMProvisionEvent i_event){
    	// Only PROVISION_COMPLETED events change state or show an alert here; every other state
    	// just reaches super.
    	ProvisionState operationState = i_event.getOperationState();
    	ActivationStatus result = i_event.getResult();
    	if (operationState == ProvisionState.PROVISION_COMPLETED) {
    		updateInProgress = false;
    		switch (result) {
    		case SUCCESS:
    			// The config has changed, so the title is reset to the app name and the whole
    			// screen is re-read.
    			setTitle(ConfigManager.getInstance(getApplicationContext()).getAppName());
    			refreshAboutInfo();
    			statusMessage = getString(R.string.update_successful);
    			break;
    		case PROFILE_UP_TO_DATE:
    			statusMessage = getString(R.string.no_updates_available);
    			break;
    		// Registration is a step of the update, not its outcome: no alert for it.
    		case ACCURIS_REGISTRATION_SUCCESSFUL:	
    			AppLogger.i(logTag, "registration successful");
    			// This branch returns early, so super is called here instead of at the end; each
    			// event reaches super exactly once.
    			super.onProvisionCallback( i_event );
    			return;
    		default:
    			statusMessage = getString(R.string.update_failed);
    			break;
    		}
    		// The alert is shown on every completed update except registration, whether or not
    		// updateInProgress was set.
    		showAlert(statusMessage);
    	}
    	super.onProvisionCallback( i_event );
    }
    
    @Override
    protected void onResume() 
    {
    	super.onResume();
    	
    	
    	// Read before the flag check so a result that finished while the activity was paused can
    	// be shown without waiting for the callback.
    	ProvisionStatus result  = ProvisionManager.getInstance(getApplicationContext()).getLastProvisionStatus();
    	if (updateInProgress == true) 
    	{
    		/* Show the result without waiting for the callback, if possible */
    		if (result != ProvisionStatus.STATUS_UPDATE_IN_PROGRESS && result != ProvisionStatus.STATUS_CONFIGURATION_IN_PROGRESS) 
    		{
    			// Maps the stored status to a message: PROVISION_SUCCESSFUL gives success,
    			// NO_UPDATES gives no updates, and any other finished status gives failure.
    			if (result == ProvisionStatus.STATUS_PROVISION_SUCCESSFUL) 
    			{
    				statusMessage = getString(R.string.update_successful);
    			} else if (result == ProvisionStatus.STATUS_NO_UPDATES) {
    				statusMessage = getString(R.string.no_updates_available);
    			} else {
    				statusMessage = getString(R.string.update_failed);
    			}
    			showAlert(statusMessage);
    		}
    		else
    		{
    			// The update or configuration is still running, so the progress dialog is shown
    			// again.
    			statusMessage = getString(R.string.about_checking_update);
    			showProgress("",statusMessage);
    		}
    		// Cleared in both branches. onProvisionCallback shows its alert without checking this
    		// flag, so the flag only controls this resume-time report.
    		updateInProgress = false;
    	}
    	
    	// Re-enables the button that a send-logs tap disabled.
    	sendLogsButton.setEnabled(true);
    	refreshAboutInfo();
    	
    	legalInfoHelper = new LegalInfoHelper();
    	// The legal button is hidden only on branded builds whose helper declines to show legal
    	// info; it is never hidden here for other builds.
    	if(App.isBranded() && !legalInfoHelper.showLegalInfo())
    	{
    	    legalInfoButton.setVisibility(View.GONE);
    	}
    	
    }

}
