/*
 * Shows the license text and the loaded network directory versions. Three quick taps on the header
 * toggle the RTN setting. Tap counting uses two static fields, so the count is shared across
 * instances of the screen.
 */
package za.velretro.com.Ui;

import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import za.velretro.com.R;
import za.velretro.com.Ui.view.ActionBarView;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.config.ApplicationPrefs;
import za.velretro.com.config.ConfigManager;
import za.velretro.com.config.NetworkDirectoryParser;
import za.velretro.com.config.SettingsManager;

public class MoreInfoActivity extends BaseActivity implements View.OnTouchListener
{
	private static String logTag = "OM.MoreInfoActivity";
	
	private TextView headerView;
	private TextView directoryView;
	private TextView licenseView;
	/**
	 * Both fields are static, so they are shared across instances and survive the activity being
	 * recreated.
	 */
	private static int tapCount = 0;
	private static long lastTapTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moreinfo_activity);
		
		actionBar = (ActionBarView) this.findViewById(R.id.action_bar);
		
		headerView = (TextView)findViewById(R.id.more_info_hdr);
		headerView.setOnTouchListener(this);
		directoryView = (TextView)findViewById(R.id.moreinfo_directory);
		licenseView = (TextView)findViewById(R.id.more_info_license);
		
		SpannableStringBuilder lic = new SpannableStringBuilder();
		Spanned s = Html.fromHtml(getString(R.string.license_body));
		if(s != null)
		{
			lic.append(s);
			licenseView.setMovementMethod(new LinkMovementMethod());
			licenseView.setText(lic);
		}			
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		
		ApplicationPrefs appPref = ApplicationPrefs.getInstance(this);
		// Only activation state 2 lists directories. Each directory adds a new line in the form
		// "id [version]".
		if(appPref.getAppActivatedState()== 2 )
		{
			String id_ver = "";
			ArrayList<NetworkDirectoryParser> dirXmlList = (ArrayList<NetworkDirectoryParser>) ConfigManager.getInstance(getApplicationContext()).getDirectoryXmlList();
			for (NetworkDirectoryParser item : dirXmlList)
			{
				id_ver += "\n" + item.getId() + " [" + item.getVersion()+ "]";
			}
			directoryView.setText(getString(R.string.moreinfo_directory) + id_ver);
		}
		else 
		{
			directoryView.setText(getString(R.string.moreinfo_directory) +" "
				+ getString(R.string.moreinfo_unactivated));
		}
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) 
	{
		// Only ACTION_UP raises the count. The checks below still run on every touch event,
		// including ACTION_DOWN.
		switch(event.getAction())
		{
			case MotionEvent.ACTION_UP:
				++tapCount;
				break;
		}
		
		// lastTapTime holds the first tap's down time. From then on it briefly holds the gap
		// between taps. A gap under 500 ms stores the new down time, and a longer gap resets the
		// count to 0.
		if(tapCount == 1)
		{
			lastTapTime = event.getDownTime();
		}
		else if(tapCount >= 2)
		{
			lastTapTime = (event.getDownTime() - lastTapTime);
			
			AppLogger.info(logTag,"Time Diff:"+String.valueOf(lastTapTime));
			if(lastTapTime < 500)
			{
				lastTapTime = event.getDownTime();
			}
			else
			{
				tapCount = 0;
				AppLogger.info(logTag,"reset back");
			}
		}
		
		// Three quick taps toggle the RTN state
		if(tapCount == 3)
		{
			int rtnState;
			ConfigManager config = ConfigManager.getInstance(getApplicationContext());
			if (config.getIsRTNDisabled())
			{
				AppLogger.info(logTag,"Setting RTN to Enable state");
				rtnState = 1;
			}
			else
			{
				AppLogger.info(logTag,"Setting RTN to Disable state");
				rtnState = 0;
			}
			SettingsManager.getInstance(getApplicationContext()).setRTNEnableState(rtnState);	
			Toast.makeText(this, (rtnState==0)?"RTN Disabled":"RTN Enabled", Toast.LENGTH_SHORT).show();
			tapCount = 0;
		}
		// Returning true consumes every touch on the header.
		return true;
	}
}
