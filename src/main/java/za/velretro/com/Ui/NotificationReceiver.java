/*
 * Handles broadcasts for scan-notification buttons, usage alerts, session-limit alarms, boot and
 * false-positive checks. The three scan actions go straight to ScanNotificationProcessor. Any
 * other action first gets the system services and registers notificationId with the WiFi session
 * limit tracker. Session alarms work in two stages: the first shows a warning and sets the alarm
 * type to 2, and the next alarm runs the timeout, which extends or disconnects according to the
 * user's choice.
 */
package za.velretro.com.Ui;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;

import za.velretro.com.R;
import za.velretro.com.Ui.notifications.Message2;
import za.velretro.com.Ui.notifications.NotificationBuilder;
import za.velretro.com.Ui.notifications.NotificationMode;
import za.velretro.com.Ui.notifications.NotificationsManager;
import za.velretro.com.Ui.notifications.ResourceKey;
import za.velretro.com.Ui.notifications.TitleText;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.ScanNotificationProcessor;
import za.velretro.com.state.HotspotProvider;
import za.velretro.com.conn.ConnectionManager;
import za.velretro.com.conn.wlan.FalsePositiveHandler;
import za.velretro.com.dispatch.EventManager;
import za.velretro.com.dispatch.ReportEvent;
import za.velretro.com.policy.CMPolicyManager;
import za.velretro.com.netassess.NetworkService;

public class NotificationReceiver extends BroadcastReceiver 
{
	
	Vibrator vibrator;
	/**
	 * This field is static and is reassigned on every non-scan broadcast.
	 */
	private static NotificationManager notificationManager;	
	private final String logTag = "OM.NotificationReceiver";
	/**
	 * The session alert uses this id, and the timeout path cancels it. Usage alerts use id 0
	 * instead.
	 */
	private final int notificationId = 7;
	private ConnectionManager connectivity = null;
	private FalsePositiveHandler falsePositiveHandler;

	
	@Override
	public void onReceive(Context context, Intent intent) 
	{	
		String action;
		
		AppLogger.info(logTag,"intent=" + intent);
		
		action = intent.getAction();
		
		if ((action != null) &&  (action.equals("za.velretro.com.intent.NotifySnoozeResult")))
		{
			// Notify ScanNotificationProcessor about SNOOZE button result
			AppLogger.logUi(logTag, "Received SNOOZE intent from scan notification Result");
			ScanNotificationProcessor.getInstance().process("snooze");
		}
		else if ((action != null) && (action.equals("za.velretro.com.intent.NotifyDontResult")))
		{
			// Notify ScanNotificationProcessor about DONT NOTIFY button result
			AppLogger.logUi(logTag, "Received Dont notify intent from scan notification Result");
			ScanNotificationProcessor.getInstance().process("dontNotify");
		}
		// Check if it is Scan Notification wakeup intent and wakeup notification
		else if ((action != null) && (action.equals("za.velretro.com.Util.wakeupScanNotification")))
		{
			ScanNotificationProcessor.getInstance().wakeupNotification();
		}
		else
		{
			vibrator  = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);;
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);  
			connectivity = ConnectionManager.getInstance(context);  
			// This runs for every non-scan action, before the branch on the action.
			CMPolicyManager.getInstance().getWIFISessionLimit().trackNotification(notificationManager, notificationId);
			
			if (action.equals("za.velretro.com.Usage.Alert")) 
			{
				AppLogger.logUi(logTag,"displaying usage notification");
				// If the threshold extra is missing, it defaults to 0.
				int thresholdValue = intent.getIntExtra("threshold", 0);
				String content = String.format(context.getString(R.string.exceeded_threshold), thresholdValue);		
				String message = String.format(context.getResources().getString(R.string.press_to_launch),context.getResources().getString(R.string.app_name));		
			
				
				// Tapping the notification opens UsageDashboard without the splash screen.
				// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with
				// request code 0.
				NotificationBuilder builder = new NotificationBuilder(
						new ResourceKey("Usage_Notification"), NotificationMode.RichStatusBarNotification).
						addMessage(new Message2(message.toString())).setTitle(new TitleText(content)).setCancelable(true).
						setStatusBarNotificationId(0).
						setContentIntent(PendingIntent.getActivity(context,
								0,new Intent(context,UsageDashboard.class).setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP)
								.putExtra("OM",0)
								.putExtra("za.velretro.com.EXTRA_SUPPRESS_SPLASH", true),PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
								
				NotificationsManager.getInstance().postNotification(builder, null);	
				
				
				
			} 
			else if (action.equals("za.velretro.com.Util.Warning"))
			{
				AppLogger.debug(logTag, "Session limit alarm recieved");
				// The alarm is cancelled unless WiFi is connected and session control is running.
				if(ConnectionManager.getInstance(context).isWifiConnected() && CMPolicyManager.getInstance().getWIFISessionLimit().isSessionControlRunning())
				{
					
					// Only GIS access type networks get the warning or timeout handling. Any other
					// type cancels the alert.
					if (NetworkService.getInstance().getActiveNetwork().getAccessType() == HotspotProvider.GIS)
					{
						// Type 2 is the second stage. The warning branch below sets it, so the
						// next alarm in the same session takes this timeout path.
						if(CMPolicyManager.getInstance().getWIFISessionLimit().getAlarmType()==2)
						{
							// Session TimeOut POPUP
							EventManager
							.getInstance()
							.dispatchEvent(
									new ReportEvent(),
									4);
							

							notificationManager.cancel(notificationId);
							AppLogger.logUi(logTag,"executing session time out");
							
							// The user's choice from the dialog decides the next step. "extend"
							// restarts session control. "disconnect" disconnects and tells
							// SessionLimitActivity through a local broadcast. Any other value only
							// reports the event and clears the notification.
							String userValue = CMPolicyManager.getInstance().getWIFISessionLimit().getUserValue();
							if ("extend".equals(userValue))
							{
								AppLogger.logUi(logTag,"extending session time ");
								CMPolicyManager.getInstance().getWIFISessionLimit().startControl(context);
							} 
							else if("disconnect".equals(userValue))
							{
								AppLogger.logUi(logTag,"disconnecting because of session time out");
								CMPolicyManager.getInstance().getWIFISessionLimit().handleDisconnect(context);
								// let an open session limit dialog know about the disconnect
								Intent killDialog = new Intent("za.velretro.com.intent.Session");
								killDialog.putExtra("za.velretro.com.SESSION_LIMIT_EVENT","disconnect");
								LocalBroadcastManager.getInstance(context).sendBroadcast(killDialog);
							}
						} 
						else if (connectivity.isWifiConnected())// Session Warning POPUP
						{
							AppLogger.logUi(logTag, "displaying session limit alert");
							String content = context.getResources().getString(R.string.session_limit_alert);						
							CMPolicyManager.getInstance().getWIFISessionLimit().setAlarmType(2);
							Intent i = new Intent(context,SessionLimitActivity.class);
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);					
							
							ActivityManager taskmanageractivity = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
							// Only the top task is checked. An empty list counts as foreground.
							List<ActivityManager.RunningTaskInfo> proclist = taskmanageractivity.getRunningTasks(1);
							boolean background;						
							if(!(proclist.isEmpty()) && !proclist.get(0).topActivity.getPackageName().equals(context.getPackageName()))
							{
								AppLogger.info(AppLogger.getTag(this), "app in background");
								background = true;
							}
							else
							{
								background = false;
							}
							// In the background, the phone vibrates and a notification is posted
							// that opens SessionLimitActivity. In the foreground, the activity is
							// started directly with NEW_TASK.
							if(background)
							{
								vibrator.vibrate(300);
								
								String message = String.format(context.getResources().getString(R.string.press_to_launch),context.getResources().getString(R.string.alert_dialog));
								Intent intent1 = new Intent(context,
										SessionLimitActivity.class);
								intent1.setAction("session");
								PendingIntent contentIntent = PendingIntent.getActivity(
										context, 0,
										intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP )
										.putExtra("OM",0)
										.putExtra("za.velretro.com.EXTRA_SUPPRESS_SPLASH", true)
										.putExtra("za.velretro.com.NOTIFICATION_LAUNCH", true),
										PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
								
								
								NotificationBuilder builder = new NotificationBuilder(
										new ResourceKey("SessionAlert"), NotificationMode.RichStatusBarNotification)
										.addMessage(new Message2(message)).setTitle(new TitleText(content)).setCancelable(true)
										.setStatusBarNotificationId(notificationId)
										.setContentIntent(contentIntent);
														
								NotificationsManager.getInstance().postNotification(builder, null);
							}
							else
							{
								context.startActivity(i);
							}
						} 
						else 
						{
							CMPolicyManager.getInstance().getWIFISessionLimit().cancelAlert(context);
						}
	
					}else 
					{
						CMPolicyManager.getInstance().getWIFISessionLimit().cancelAlert(context);
					}
				
				}
				else
				{
					//cancel the alarm
					CMPolicyManager.getInstance().getWIFISessionLimit().cancelAlert(context);
				}
			}
			else if(action.equals(Intent.ACTION_BOOT_COMPLETED) || action.equals("za.velretro.com.intent.FPositive"))
			{
				// Boot and false-positive intents both initialize the handler and recheck the
				// false-positive list. Only boot also resets the snooze state.
				falsePositiveHandler = FalsePositiveHandler.getInstance();
				falsePositiveHandler.initialize(context);
				
				FalsePositiveHandler.getInstance().checkFalsePositiveList(false);
				//Reset Notification after reboot
				if (action.equals(Intent.ACTION_BOOT_COMPLETED))
				{
					ScanNotificationProcessor.getInstance().resetSnoozeNotification();
				}
				
			}
		}
	}
}
