/*
 * Runs as an Android service that turns network scan results, provisioning results and certificate
 * events into status-bar notifications. onCreate subscribes to available-network events and
 * registers for provisioning callbacks and local provision-result broadcasts. It also stores the
 * system NotificationManager in a static field that the static helpers postProvisionResult and
 * handleAvailableNetwork rely on, so those helpers need onCreate to have run. Per-instance
 * timestamps limit the credential prompt and the networks notification to one per minute.
 * onDestroy undoes the registrations.
 */
package za.velretro.com.Util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import za.velretro.com.R;
import za.velretro.com.Service.ClientProvisioning;
import za.velretro.com.Ui.AccountActivity;
import za.velretro.com.Ui.CertificateActivity;
import za.velretro.com.Ui.NetworksActivity;
import za.velretro.com.Ui.NotificationReceiver;
import za.velretro.com.Ui.StartActivity;
import za.velretro.com.Ui.notifications.IntentButton;
import za.velretro.com.Ui.notifications.Message2;
import za.velretro.com.Ui.notifications.NotificationBuilder;
import za.velretro.com.Ui.notifications.NotificationMode;
import za.velretro.com.Ui.notifications.NotificationsManager;
import za.velretro.com.Ui.notifications.ResourceKey;
import za.velretro.com.Ui.notifications.TitleText;
import za.velretro.com.Update.ProvisionState;
import za.velretro.com.state.IpAssignment;
import za.velretro.com.bus.EventCenter;
import za.velretro.com.bus2.ProvisionCallback;
import za.velretro.com.bus2.ProvisionReceiver;
import za.velretro.com.config.ConfigManager;
import za.velretro.com.config.DirectoryRecord;
import za.velretro.com.config.SettingsManager;
import za.velretro.com.conn.ConnectionManager;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.dispatch.EventManager;
import za.velretro.com.dispatch.ProvisionCompleteEvent;
import za.velretro.com.events.OMAvailableNetworksEvent;
import za.velretro.com.events.OMProvisionEvent;

public class NotificationService extends Service implements ProvisionCallback 
{
	static String TAG = "OM.NotificationService";
	App app;
	Context context;
	
	/**
	 * Static and set in onCreate. The static helpers and clearNotifications call cancel on it, so
	 * none of them may run before the service is created.
	 */
	static NotificationManager notificationManager;
	
	// booleans for the states of each notifications
	static boolean securityNotifying = false;
	private final int notifyIntervalMs = 60000;
	/**
	 * SystemClock.elapsedRealtime values of the last post. Both start at 0, so nothing is shown
	 * until the device has been up for more than 60 seconds.
	 */
	long lastNetworksNotifyTime = 0;
	long lastCredentialPromptTime = 0;
	/**
	 * Only decides whether the UI log lines are written. It is set when the networks or security
	 * notification is posted and cleared by clearNotifications.
	 */
	boolean networksNotificationShown = false;

	/**
	 * posts the result of a provisioning attempt as a status bar notification
	 */
	static void postProvisionResult(NotificationService service, int result)
	{
		// A result of 0 posts a success notification that opens StartActivity; codes 10, 32, 34
		// and any other nonzero value get their own text. Every case except 34, where
		// configuration is still running, dispatches ProvisionCompleteEvent. The notification uses
		// status-bar id 2 and is posted together with a NotificationRestarter holding the result.
		String title;
		CharSequence message;
		PendingIntent contentIntent;
		
		if (result == 0)
		{
			title = String.format(service.getResources().getString(R.string.provision_Success_msg),
				service.getResources().getString(R.string.entity_name));
			message = String.format(service.getResources().getString(R.string.press_to_launch),
				service.getResources().getString(R.string.app_name));
			// FLAG_UPDATE_CURRENT with request code 0 makes these extras replace those of any
			// matching pending StartActivity intent, and FLAG_IMMUTABLE stops the holder from
			// altering it.
			contentIntent = PendingIntent.getActivity(service, 0,
					new Intent(service, StartActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
							.putExtra("OM", 0)
							.putExtra("za.velretro.com.EXTRA_SUPPRESS_SPLASH", true)
							.putExtra("za.velretro.com.NOTIFICATION_LAUNCH", true),
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			EventManager.getInstance().dispatchEvent(new ProvisionCompleteEvent(), 4);
		}
		else
		{
			// An empty Intent names no activity, so failure notifications carry no target screen.
			contentIntent = PendingIntent.getActivity(service.getApplicationContext(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
			
			switch (result)
			{
				// wrong pin
				case 10:
					title = service.getResources().getString(R.string.provision_header_wrongpin);
					message = service.getResources().getString(R.string.provision_msg_wrongpin);
					EventManager.getInstance().dispatchEvent(new ProvisionCompleteEvent(), 4);
					break;
				// no internet
				case 32:
					title = service.getResources().getString(R.string.provision_header_nointernet);
					message = service.getResources().getString(R.string.provision_msg_nointernet);
					EventManager.getInstance().dispatchEvent(new ProvisionCompleteEvent(), 4);
					break;
				// client is being configured
				case 34:
					title = service.getResources().getString(R.string.client_configure_state);
					message = service.getResources().getString(R.string.client_configure_msg);
					break;
				default:
					title = service.getResources().getString(R.string.provision_header_error);
					message = service.getResources().getString(R.string.provision_msg_error);
					EventManager.getInstance().dispatchEvent(new ProvisionCompleteEvent(), 4);
					break;
			}
		}
		
		new ResourceKey("Provision_Result");
		NotificationBuilder builder = new NotificationBuilder(
				new ResourceKey("Provision_Result"), NotificationMode.RichStatusBarNotification)
				.addMessage(new Message2(message.toString()))
				.setTitle(new TitleText(title)).setCancelable(true)
				.setStatusBarNotificationId(2)
				.setContentIntent(contentIntent);
		NotificationsManager.getInstance().postNotification(builder, new NotificationRestarter(service, result));
	}

	/**
	 * shows the credential prompt or the networks available notification for a found network,
	 * or removes the notifications when there is none
	 */
	static void handleAvailableNetwork(NotificationService service, WiFiNetwork network)
	{
		// A null network means none is available and removes the notifications. Otherwise at most
		// one path runs: nothing while the accounts screen is showing; the credential prompt when
		// the network needs credentials, none are set, auto-connect is on and the credential type
		// is not AUTO_ASSIGNED; else the networks notification when the GUI is hidden, snooze is
		// off and scan notifications are enabled.
		if (network != null)
		{
			SettingsManager settingsManager = SettingsManager.getInstance(App.getContext());
			boolean notificationSnoozeState = settingsManager.getNotificationSnoozeState();
			boolean scanNotificationEnableState = settingsManager.getScanNotificationEnableState();
			boolean autoConnect = ConfigManager.getInstance(service.context).isAutoConnect();
			boolean credentialsSet = CredentialHelper.areCredentialsSet(service.context);
			boolean requiresCredentials = network.requiresCredentials();
			boolean autoAssigned;
			// Only IpAssignment.AUTO_ASSIGNED counts as auto-assigned; any other credential type
			// leaves the prompt possible.
			if (SettingsManager.getInstance(service.context).getCredType() == IpAssignment.AUTO_ASSIGNED)
			{
				autoAssigned = true;
			}
			else
			{
				autoAssigned = false;
			}
			
			AppLogger.d(TAG, "requires_cred:", requiresCredentials, "cred_available:", credentialsSet,
				"auto_assigned:", autoAssigned);
			
			if (service.app.isAccountsDisplayed())
			{
				AppLogger.d(TAG, "accounts displayed, don't display notifications");
			}
			else if (network.requiresCredentials() && !credentialsSet && autoConnect && !autoAssigned)
			{
				// at most one credential prompt per minute
				if (SystemClock.elapsedRealtime() - service.lastCredentialPromptTime > 60000L)
				{
					// Calls inside the 60000 ms window are dropped, not deferred, and the
					// timestamp is set before posting.
					AppLogger.i(TAG, "notify credential prompt");
					service.lastCredentialPromptTime = SystemClock.elapsedRealtime();
					// Cancels whatever holds id 0 before the prompt goes up under id 3, which
					// clearNotifications also cancels.
					notificationManager.cancel(0);
					
					PendingIntent contentIntent = PendingIntent.getActivity(service, 0,
							new Intent(service, AccountActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
							PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					String prompt = service.getString(R.string.enter_credentials);
					String title = String.format(service.getResources().getString(R.string.ipass_network_available),
						service.getResources().getString(R.string.entity_name));
					
					NotificationBuilder builder = new NotificationBuilder(
							new ResourceKey("enter_cred"), NotificationMode.RichStatusBarNotification)
							.addMessage(new Message2(prompt.toString()))
							.setTitle(new TitleText(title)).setCancelable(false)
							.setStatusBarNotificationId(3)
							.setContentIntent(contentIntent);
					NotificationsManager.getInstance().postNotification(builder, new NotificationDismissNoOp(service));
				}
			}
			else if (!service.app.isGuiDisplayed() && !notificationSnoozeState && scanNotificationEnableState)
			{
				// notify unless the network will be connected automatically
				boolean notify;
				// notify ends up false only when the network can auto-connect, auto-connect is on,
				// and either its directory record is missing or auto-connect is enabled or forced
				// for it. Every other combination notifies.
				if (network.isAutoConnectable())
				{
					if (ConfigManager.getInstance(service.context).isAutoConnect())
					{
						DirectoryRecord directoryRecord = ConfigManager.getInstance(service.context)
								.getDirectoryRecord(network.getDirID());
						if (directoryRecord != null)
						{
							boolean forcedAutoConnect = directoryRecord.getForcedAutoConnect();
							if (!ConfigManager.getInstance(service.context).isAutoConnectEnabledinDir(network)
									&& !forcedAutoConnect)
							{
								notify = true;
							}
							else
							{
								notify = false;
							}
						}
						else
						{
							notify = false;
						}
					}
					else
					{
						notify = true;
					}
				}
				else
				{
					notify = true;
				}
				
				// Limited like the prompt, but the timestamp is set only after postNotification
				// returns.
				if (notify && SystemClock.elapsedRealtime() - service.lastNetworksNotifyTime > 60000L)
				{
					PendingIntent contentIntent = PendingIntent.getActivity(service, 0,
							new Intent(service, NetworksActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
									.putExtra("OM", 0)
									.putExtra("za.velretro.com.EXTRA_SUPPRESS_SPLASH", true)
									.putExtra("za.velretro.com.NOTIFICATION_LAUNCH", true),
							PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					CharSequence message = String.format(service.getResources().getString(R.string.press_to_launch),
						service.getResources().getString(R.string.app_name));
					String networkAlertMessage = ConfigManager.getInstance(service.getApplicationContext())
							.getNetworkAlertMessage();
					// A configured network alert message replaces the default title; a null or
					// empty one falls back to the default.
					String title = networkAlertMessage == null || networkAlertMessage.length() == 0
							? String.format(service.getResources().getString(R.string.ipass_network_available),
								service.getResources().getString(R.string.entity_name))
							: networkAlertMessage;
					int snoozeTimeout = service.getResources().getInteger(R.integer.notification_snooze_timeout);
					
					Intent snoozeIntent = new Intent(service, NotificationReceiver.class);
					snoozeIntent.setAction("za.velretro.com.intent.NotifySnoozeResult");
					// Both buttons use request code 0 but different actions, so
					// Intent.filterEquals keeps them as two separate PendingIntents.
					PendingIntent snoozeBroadcast = PendingIntent.getBroadcast(service, 0, snoozeIntent, PendingIntent.FLAG_IMMUTABLE);
					// The snooze timeout from resources is passed to the snooze button together
					// with its label resource.
					Object[] snoozeArgs = {snoozeTimeout};
					IntentButton snoozeButton = new IntentButton(R.drawable.ic_stat_snooze, snoozeBroadcast,
							R.string.scan_notification_snooze, snoozeArgs);
					
					Intent dontNotifyIntent = new Intent(service, NotificationReceiver.class);
					dontNotifyIntent.setAction("za.velretro.com.intent.NotifyDontResult");
					PendingIntent dontNotifyBroadcast = PendingIntent.getBroadcast(service, 0, dontNotifyIntent, PendingIntent.FLAG_IMMUTABLE);
					Object[] dontNotifyArgs = new Object[0];
					IntentButton dontNotifyButton = new IntentButton(R.drawable.ic_stat_dismiss,
							dontNotifyBroadcast, R.string.scan_notification_dont_notify, dontNotifyArgs);
					
					NotificationBuilder builder = new NotificationBuilder(
							new ResourceKey("rich_notification"), NotificationMode.RichStatusBarNotification)
							.addMessage(new Message2(message.toString()))
							.setTitle(new TitleText(title))
							.addButton(snoozeButton).addButton(dontNotifyButton)
							.setCancelable(true)
							.setContentIntent(contentIntent);
					// Posted without setStatusBarNotificationId and with no dismiss handler.
					NotificationsManager.getInstance().postNotification(builder, null);
					service.lastNetworksNotifyTime = SystemClock.elapsedRealtime();
					
					// The UI log line is written only when the notification goes from hidden to
					// shown, not on every repost.
					if (!service.networksNotificationShown)
					{
						AppLogger.ui(TAG, "displaying networks available notification");
						service.networksNotificationShown = true;
					}
				}
			}
		}
		else
		{
			service.clearNotifications();
		}
	}

	/**
	 * removes the network and credential prompt notifications
	 */
	final void clearNotifications()
	{
		// Cancels ids 0 and 3 directly on the NotificationManager. The UI log line appears only
		// when the shown flag was set, and resetting the flag lets the next networks notification
		// log again.
		notificationManager.cancel(0);
		notificationManager.cancel(3);
			
		if(networksNotificationShown)
		{
			AppLogger.ui(TAG, "removing networks available notification");
			networksNotificationShown = false;
		}
	}

	/**
	 * Returns null, so clients cannot bind; the service is only started.
	 */
	@Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	}
	
	/**
	 * initializes objects needed by the notification service
	 */
	@Override
	public void onCreate() 
	{
		// Casts the application context to App, so the manifest must use App as the Application
		// class or the cast throws.
		AppLogger.i(TAG, "onCreate");
		super.onCreate();

		this.app = ((App) getApplicationContext());
		this.context = getApplicationContext();
		
		EventCenter.getInstance().subscribe(OMAvailableNetworksEvent.class, networksAvailableSubscriber);
		
		// receive provisioning callbacks
		connectivityMonitor.register(this);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(ClientProvisioning.ACTION_PROVISION_RESULT);
		LocalBroadcastManager.getInstance(context).registerReceiver(actionReceiver, filter);          
       
		// Stored in the static field that the static helpers use.
		notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		
		ConnectionManager.getInstance(app);
		
		// Created after the other registrations; onDestroy unsubscribes it from EventCenter.
		networkStateObserver = new NetworkStateObserver(this);
	}

	/**
	 * unregisters the event subscribers, the provisioning listener and the broadcast receiver
	 */
	@Override
	public void onDestroy() 
	{
		AppLogger.i(TAG, "onDestroy");
		super.onDestroy();
		EventCenter.getInstance().unsubscribe(networksAvailableSubscriber);
		EventCenter.getInstance().unsubscribe(networkStateObserver);
		
		// Order matters: if connectivityMonitor.unregister throws IllegalArgumentException, the
		// local-broadcast unregister is skipped and the exception is only logged at INFO.
		try
		{	
			connectivityMonitor.unregister();
			
			LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(actionReceiver);
			
			AppLogger.i(TAG, "unregistering notification service");
		}
		catch(IllegalArgumentException ex)
		{
		   AppLogger.i(TAG, "notification service is already unregistered");
		}
	}
	
	/**
	 * posts a security update notification when a certificate install is pending
	 * and the app is in the background
	 */
	@Override
	public void onProvisionCallback(OMProvisionEvent event) 
	{
		// Acts only on CERTIFICATE_INSTALL_PENDING while the app is in the background. It cancels
		// id 0 and posts a cancelable notification under id 1 that opens CertificateActivity. It
		// also sets networksNotificationShown, so a later clearNotifications writes its removal
		// log line.
		if (event.getOperationState() == ProvisionState.CERTIFICATE_INSTALL_PENDING)
		{
			if (false == App.isAppInForeground())
			{
				securityNotifying = true;
				notificationManager.cancel(0);
				String notificationString = String.format( getResources().getString(R.string.press_to_launch),
					getResources().getString(R.string.app_name));
				String labelText = String.format( getResources().getString( R.string.security_updates_available),
					getResources().getString(R.string.entity_name));

				NotificationBuilder builder = new NotificationBuilder(
						new ResourceKey("Security_Update"), NotificationMode.RichStatusBarNotification)
						.addMessage(new Message2(notificationString.toString()))
						.setTitle(new TitleText(labelText)).setCancelable(true)
						.setStatusBarNotificationId(1);

				securityNotifying = false;
				NotificationBuilder builder2 = builder.setContentIntent(PendingIntent
						.getActivity(this, 0, new Intent(this, CertificateActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
								.putExtra("OM", 0)
								.putExtra("za.velretro.com.EXTRA_SUPPRESS_SPLASH", true)
								.putExtra("za.velretro.com.NOTIFICATION_LAUNCH", true), 
								PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
						    )
						);

				NotificationsManager.getInstance().postNotification(builder2, null);
				if (!networksNotificationShown) 
				{
					networksNotificationShown = true;
				}
			}
		}
	}
	

	/**
	 * handles new service starts requested by the alarm component
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		// Only logs where the start came from, based on the omc_alarm_service extra. The intent
		// may be null when the system restarts the service, and the return value is whatever
		// Service.onStartCommand gives.
		int rc = super.onStartCommand(intent, flags, startId);
		
		if(intent != null)
		{
			if(intent.getBooleanExtra("omc_alarm_service", false))
				AppLogger.i(TAG, "NotificationService started from alarm service.");
			else
				AppLogger.i(TAG, "NotificationService NOT from alarm service.");
		}
		else
			AppLogger.i(TAG, "NotificationService::onStartCommand - intent is null.");
			
		return rc;
	}

	/**
	 * Initialised when the service object is constructed, so they exist before onCreate registers
	 * them; actionReceiver and networksAvailableSubscriber hold a reference to this service.
	 */
	private ProvisionReceiver connectivityMonitor = new ProvisionReceiver();
	private BroadcastReceiver actionReceiver = new ProvisioningReceiver (this);
	private BroadcastReceiver networksAvailableSubscriber = new NetworksAvailableSubscriber(this);
	private BroadcastReceiver networkStateObserver;

}
