/*
 * Forwards to MainDashboardActivity every time it resumes, then finishes itself so it does not
 * stay behind the dashboard.
 */
package za.velretro.com.Ui;

import android.app.Activity;
import android.content.Intent;

import za.velretro.com.Util.AppLogger;

public class LauncherActivity extends Activity 
{
	private final String logTag = "OM.LauncherActivity";
	
	@Override
	protected void onResume() 
	{
		AppLogger.info(logTag , "onResume, starting MainDashboardActivity");
		super.onResume();
		startActivity(new Intent(this, MainDashboardActivity.class));
		finish();
	}
}
