/*
 * Shows the session-limit dialog for both the warning and the timeout stage. The message comes
 * from a localized resource or a default string. OK and Cancel are handled by listener classes
 * given this activity. While open, the activity listens on a local broadcast that
 * NotificationReceiver sends when it disconnects the session.
 */
package za.velretro.com.Ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import za.velretro.com.R;
import za.velretro.com.Util.App;
import za.velretro.com.Util.StringUtils;
import za.velretro.com.config.ConfigManager;
import za.velretro.com.policy.CMPolicyManager;
import za.velretro.com.policy.WiFiSessionLimit;

/*
 * This activity takes corresponding action for both session alert and session
 * time-out.
 */
public class SessionLimitActivity extends BaseActivity 
{
	AlertDialog dialog;
	AlertDialog.Builder dialogBuilder;
	WiFiSessionLimit sessionLimit;
	Context appContext;
	private BroadcastReceiver sessionReceiver;
	
	public SessionLimitActivity() 
	{
		// The receiver is created in the constructor, so it exists before onCreate registers it.
		sessionReceiver = new SessionEndReceiver(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		appContext = this.getApplicationContext();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("za.velretro.com.intent.Session");
		// The app context is used here and again in onDestroy, so registration and unregistration
		// go to the same LocalBroadcastManager.
		LocalBroadcastManager.getInstance(appContext).registerReceiver(sessionReceiver,filter);
		
		sessionLimit = CMPolicyManager.getInstance().getWIFISessionLimit();

		String message = null;
		String title = String.format(getResources().getString(R.string.nl_ipass_message),getResources().getString(R.string.entity_name));
		
		String msgId = sessionLimit.getWarningMessageId();
		// Look up the localized warning text
		message = ConfigManager.getInstance(this.getApplicationContext()).getLocalize().getResourceValue(msgId);
		
		//default
		if(StringUtils.isNullOrEmpty(message))
		{
			if(sessionLimit.warnSessionTimeout())
			{
				message = getString(R.string.nl_extend_session);
			}
			else
			{
				message = getString(R.string.nl_warn_session);
			}
		}

		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(title).setMessage(message);
		
		if(!App.isBranded())
		{
			dialogBuilder.setIcon(R.drawable.msg_icon_red);
		}
		else
		{
			dialogBuilder.setIcon(R.drawable.notification_icon);
		}
		dialogBuilder.setPositiveButton(R.string.Ok, new SessionLimitExtendListener(this));
		
		// OK is always shown. Cancel is added only when warnSessionTimeout is true.
		if(sessionLimit.warnSessionTimeout())
		{
			dialogBuilder.setNegativeButton(R.string.Cancel, new SessionLimitDisconnectListener(this));
		}
		
		dialog = dialogBuilder.create();
		dialog.show();
		// Touches outside the dialog do not dismiss it. Key events go to SessionLimitKeyListener.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new SessionLimitKeyListener(this));		
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(appContext).unregisterReceiver(sessionReceiver);
		super.onDestroy();
	}
	
}
