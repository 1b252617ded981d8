package za.velretro.com.Util;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import za.velretro.com.R;
import za.velretro.com.Ui.NotificationReceiver;
import za.velretro.com.analytics.Analytics;
import za.velretro.com.config.SettingsManager;

/**
 * Class to handle snooze of scanmode notification
 */
public class ScanNotificationProcessor {
	private static String tag = "OM.ScanNotificationProcessor";
	/**
	 * The notification cancelled here uses id 0, so it must be posted with that id.
	 */
	private final int notificationId = 0;
	PendingIntent snoozeIntent = null;
	
	private static ScanNotificationProcessor instance = null;	
	
	public ScanNotificationProcessor()
	{
		
	}
		
	/**
	 * Snooze notification for the timeout received
	 * @param timeOutInMilliSeconds
	 */
	private void scheduleSnooze(long timeOutInMilliSeconds)
	{
		try{
			//The snooze notification would be triggered after a specific time out.
			//Wakeup request is sent to the notification receiver when the timer expires.
			Intent wakeupScanNotificationIntent = new Intent(App.getContext(), NotificationReceiver.class);
			wakeupScanNotificationIntent.setAction("za.velretro.com.Util.wakeupScanNotification");
			// A request code of 2 with the same action always maps to the same PendingIntent, so a
			// new snooze replaces the old alarm.
			snoozeIntent =  PendingIntent.getBroadcast(App.getContext(), 2,
			  wakeupScanNotificationIntent, PendingIntent.FLAG_IMMUTABLE);
			   /* Set the alarm to start when the timer should expire*/
			  setAlarm(App.getContext(), timeOutInMilliSeconds, snoozeIntent);
			  //time at which the alarm will fire
			  long nextNotificationTime = System.currentTimeMillis() + timeOutInMilliSeconds;
			  AppLogger.i(tag, "snooze till next Notification Time :" + nextNotificationTime);
			  /*Flag that the snooze notification is set*/
			  SettingsManager settingsMgr = SettingsManager.getInstance(App.getContext());
			  settingsMgr.setScanNotificationSnoozeState(true);
			  // The wall-clock end time is stored so that resetSnoozeNotification can rebuild the
			  // alarm after a reboot.
			  settingsMgr.setNextNotificationtime(nextNotificationTime);
			  Analytics.sendEvent("ui_action", "notification", "snooze", 1L);
		}
		catch(Exception ex){			
			AppLogger.e(tag, "Exception: "+ex.getMessage());
		}
	}
	
	 
	/**
	 * Global point of access
	 */
	public static ScanNotificationProcessor getInstance() {
		//Synchronize class level creation of notification object 
		if (instance ==null) {
			// Double-checked locking without volatile on the instance.
			synchronized (ScanNotificationProcessor.class) {
				//if condition again if two threads block on synchronized class and the creation could be done only once
				if (instance ==null) {
					instance = new ScanNotificationProcessor();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Cancel the timer if set before
	 */
	public void cancelWakeupAlert(){
		AlarmManager alrMgr = (AlarmManager) App.getContext()
				.getSystemService(Context.ALARM_SERVICE);
		if(snoozeIntent != null){
			alrMgr.cancel(snoozeIntent);
		}
	}
	
	/**
	 * Handle notification button selection
	 */
	public void process(final String request){		
		//When the button is pressed - the request indicates which button was pressed. Dont notify/snooze
		//Remove the notification regardless
		removeNotification(App.getContext());
		//A request for snooze - set the alarm to wakeup when the snooze timeout occurs
		if(request.equals("snooze"))
		{	final int readTimeOutInHours = App.getContext().getResources().getInteger(R.integer.notification_snooze_timeout);
			// Hours are turned into milliseconds in int arithmetic before widening to long, so
			// values of about 597 hours or more overflow. For example, 24 hours gives 86,400,000.
			final long timeOutInMilliSeconds = readTimeOutInHours * 60 * 60 * 1000; //hours to milli seconds
			scheduleSnooze(timeOutInMilliSeconds);									
		}
		else if(request.equals("dontNotify"))
		{
			try{
				//disable the scan notification
				AppLogger.i(tag, "Dont notify Notification");
				SettingsManager settingsMgr = SettingsManager.getInstance(App.getContext());
				settingsMgr.setScanNotificationEnableState(false);
				Analytics.sendEvent("ui_action", "notification", "dont_notify", 1L);
			}
			catch(Exception ex){			
				AppLogger.e(tag, "Exception: "+ex.getMessage());
			}
		}
	}	
	
	/**
	 * Remove the scan notification
	 * @param context
	 */	
	public void removeNotification(final Context context) {            
	  NotificationManager mNotificationManager =
			    (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	  mNotificationManager.cancel(notificationId);	  	    
	}	
	
	/**
	 * Reset the snooze notification timer, after a reboot
	 */
	public void resetSnoozeNotification(){		
		try {
			SettingsManager settingsMgr = SettingsManager.getInstance(App.getContext());
			final boolean snoozeState = settingsMgr.getNotificationSnoozeState();
			//To be used after the device reboots
			if(snoozeState){
			//restart the alarm timer for snooze notification on device restart
				//if the snoozeState is true reschedule the alarm with reduced time
				final long nextNotificationTime = settingsMgr.getNextNotificationtime();
				// get Current Time
				final long curTime = System.currentTimeMillis();
				// A snooze time that has already passed only clears the snooze state; the
				// notification is not rescheduled.
				final long timeOutInMilliSeconds = nextNotificationTime - curTime;
				AppLogger.i(tag, "reset Snoozing Notification after reboot with time:" + timeOutInMilliSeconds);
				if(timeOutInMilliSeconds > 0) {
					scheduleSnooze(timeOutInMilliSeconds);				
				} else {
					settingsMgr.setScanNotificationSnoozeState(false);
				}				
			}			
		} catch (Exception ex) {
			AppLogger.e(tag, "Exception: "+ex.getMessage());
		}
	}
	
	/**
	 * Set Alarm
	 * @param context
	 * @param timeOutInMilliSeconds
	 * @param intent
	 */
	public void setAlarm(final Context context, final long timeOutInMilliSeconds, final PendingIntent intent) {
		//Set the alarm
		AppLogger.i(tag, "Setting timeout for snooze notification milli Seconds : " + timeOutInMilliSeconds);
		AlarmManager alrMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		//Cancel the alarm if it was already set
		alrMgr.cancel(intent);
		// ELAPSED_REALTIME does not wake the device, and the alarm is lost on reboot, which is why
		// the end time is stored separately.
		alrMgr.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + timeOutInMilliSeconds,
				intent);
	}
	
	/**
	 * Indicates that the notification should be shown after the snooze timer expires
	 */
	public void wakeupNotification(){
		AppLogger.i(tag, "SNOOZE Wakeup received");
		SettingsManager settingsMgr = SettingsManager.getInstance(App.getContext());
		//Snooze notification timer = completed. Disable the snooze notification state
		settingsMgr.setScanNotificationSnoozeState(false);
	}
}
