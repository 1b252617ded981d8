/*
 * Started service that reads provisioning parameters from the data URI of its start intent,
 * validates them and runs ProvisionManager.doProvision. Each outcome is reported as an integer
 * under EXTRA_RESULT in an ACTION_PROVISION_RESULT broadcast, sent locally in silent mode and
 * system-wide otherwise. Results known at once are broadcast from onStartCommand, and the service
 * then stops. When provisioning continues, the service stays alive until ProvisionReceiver
 * delivers a completed event to onProvisionCallback, which broadcasts the translated result and
 * stops it. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package za.velretro.com.Service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import za.velretro.com.Update.ActivationStatus;
import za.velretro.com.Update.ConnectionCredentials;
import za.velretro.com.Update.ProvisionManager;
import za.velretro.com.Update.ProvisionState;
import za.velretro.com.Update.ProvisionStatus;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.DataDecoder;
import za.velretro.com.Util.StringUtils;
import za.velretro.com.bus2.ProvisionCallback;
import za.velretro.com.bus2.ProvisionReceiver;
import za.velretro.com.events.OMProvisionEvent;

public class ClientProvisioning extends Service implements ProvisionCallback
{
	private static String TAG = "OM.ClientProvisioning";
	public static String ACTION_PROVISION_RESULT = "client_x.android.prov.result";
	public static String EXTRA_RESULT_KEY = "EXTRA_RESULT";
	/**
	 * Set from each start intent and read by broadcastResult, including for results that arrive
	 * later through onProvisionCallback.
	 */
	Boolean silentMode = false;
	private ProvisionReceiver provisioner = new ProvisionReceiver();
	
	@Override
	public IBinder onBind(Intent intent) 
	{
		//Not required for this implementation
		return null;
	}
	
	@Override
	public void onCreate() 
	{
		//register to provision Dispatcher
		provisioner.register(this);
		super.onCreate();
	}
	
	@Override
	public void onDestroy() 
	{
		provisioner.unregister();
		super.onDestroy();
	}

	/**
	 * Silent mode uses LocalBroadcastManager, so only receivers in this app's process see the
	 * result; otherwise sendBroadcast reaches any registered receiver.
	 */
	private void broadcastResult(int result)
	{
		// Construct an intent that will be broadcasted to all listeners
		Intent intent = new Intent(ACTION_PROVISION_RESULT);
		// Add the result to the intent
		intent.putExtra(EXTRA_RESULT_KEY, result);
		// Broadcast the intent
		if(silentMode) 
		{
			AppLogger.info(TAG, "Notifying Provision Result in Silent Mode " +result );
			LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
		}
		else 
		{
			sendBroadcast(intent);
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		boolean err = false;
		// Starts true, so validation errors also stop the service; only the silent busy case and
		// the still-running case set it false and leave the service alive.
		boolean cause_shutdown = true;
		// With a null intent or a null data URI nothing is parsed or broadcast, and the service is
		// not stopped here.
		if(intent != null) 
		{
			Uri uri = intent.getData();
			if(uri != null) 
			{
				// Get the values from the URI
				String pid = uri.getQueryParameter("pid");
				String pin = uri.getQueryParameter("pin");
				String test = uri.getQueryParameter("test");
				String encrypted = uri.getQueryParameter("obfuscation");
				String username = uri.getQueryParameter("username");
				String password = uri.getQueryParameter("password");
				String domain = uri.getQueryParameter("domain");
				String prefix = uri.getQueryParameter("prefix");
				String autocon = uri.getQueryParameter("autologin");
				String silentmode = uri.getQueryParameter("silentmode");
				
				this.silentMode = false;
				boolean is_interactive = true;
				// silentmode=Y, in any letter case, makes broadcasts local and passes
				// is_interactive=false to doProvision; any other value, or none, keeps interactive
				// mode.
				if (silentmode != null && silentmode.equalsIgnoreCase("Y"))
				{
					this.silentMode = true;
					is_interactive = false;
					AppLogger.info(TAG, "Provisioning started  in Silent Mode");
				}
				
				boolean isEncrypted = (encrypted != null && encrypted.equalsIgnoreCase("Y"));
				
				//Unobfuscate the password
				if(!StringUtils.isNullOrEmpty(password) && isEncrypted) 
				{
					// The password is decoded only when it is non-empty and the encrypted flag is
					// Y. A null decode result is treated as invalid input and reported with code
					// 11.
					password = Uri.decode(password);
					password = DataDecoder.unObfuscateData(password);
					if (password == null)
					{
						err=true;
						AppLogger.info(TAG, "invalid parameter");
						broadcastResult(11);
					}
				}
				//Check that auto login is valid
				if(autocon != null && !(autocon.equalsIgnoreCase("Y") || autocon.equalsIgnoreCase("N"))) 
				{
					// autologin, if present, must be Y or N; test is checked the same way only
					// when a pid is present. Either failure broadcasts 11 and skips provisioning.
					err = true;
					AppLogger.info(TAG, "invalid parameter");
					broadcastResult(11);
				}
				else if (!StringUtils.isNullOrEmpty(pid) && (test != null) && (!(test.equalsIgnoreCase("Y") || test.equalsIgnoreCase("N"))))
				{
					err = true;
					AppLogger.info(TAG, "invalid parameter");
					broadcastResult(11);
				}
				
				// Valid arguments, initiate the provision process
				if (err == false) 
				{
					// Create the connection credentials object
					ConnectionCredentials creds = new ConnectionCredentials(prefix, username, domain, password, (autocon != null), (autocon != null && autocon.equalsIgnoreCase("Y")));
					// Initiate the provision
					ProvisionStatus status = ProvisionManager.getInstance(this.getApplicationContext()).doProvision(pid, (pin != null?pin:""),"", (test != null && test.equalsIgnoreCase("Y")), creds,is_interactive);
					// Handle the response
					if(status == ProvisionStatus.STATUS_BUSY) 
					{
						// Busy maps to 1 and stops the service in normal mode; in silent mode it
						// maps to 34 and the service is not stopped.
						if(!silentMode) 
						{
							cause_shutdown = true;
							broadcastResult(1);
						}
						else 
						{
							cause_shutdown = false;
							broadcastResult(34);
						}
						
					}
					else if(status == ProvisionStatus.STATUS_INVALID_PROFILE) 
					{
						cause_shutdown = true;
						broadcastResult(10);
					}
					else if(status == ProvisionStatus.STATUS_NOT_POSSIBLE) 
					{
						cause_shutdown = true;
						broadcastResult(32);
					}
					else if(status == ProvisionStatus.STATUS_PROVISION_SUCCESSFUL) 
					{
						cause_shutdown = true;
						broadcastResult(0);
					}
					else
					{
						// Provisioning still running; the result arrives through onProvisionCallback
						cause_shutdown = false;
					}
				}
				
				// Only trigger a shutdown in case an error occurred or the call is completed
				if(cause_shutdown) 
				{
					// Stop the service
					stopSelf();
				}
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}

	
	@Override
	public void onProvisionCallback(OMProvisionEvent result) 
	{
		//Translate the provision result to what is required by the service interface
		int iTranslatedResult = 0;
		// Only a PROVISION_COMPLETED state is translated, broadcast and followed by stopSelf;
		// other states are only logged. Several results share a code: INVALID_PIN and
		// INVALID_PROFILE_MODE give 33, INCOMPATIBLE_PASSWORD and INCOMPATIBLE_USERNAME give 23,
		// and any result not listed gives 1.
		synchronized (this) 
		{
			ProvisionState state = result.getOperationState();
			ActivationStatus activationResult = result.getResult();
			
			AppLogger.info(TAG, new Object[]{"state:",state,"result:",activationResult});
			if(state == ProvisionState.PROVISION_COMPLETED){

				switch(activationResult) 
				{
				case ACTIVATION_ERROR:
					iTranslatedResult = 31;
					break;
				case SUCCESS:
					iTranslatedResult = 0;
					break;
				case NO_INTERNET_CONNECTION:
					iTranslatedResult = 32;
					break;
				case SERVER_ERROR:
					iTranslatedResult = 30;
					break;
				case INCOMPATIBLE_PREFIX:
					iTranslatedResult = 21;
					break;
				case INCOMPATIBLE_DOMAIN:
					iTranslatedResult = 20;
					break;
				case FAILED:
					iTranslatedResult = 1;
					break;
				case INVALID_PIN:
					iTranslatedResult = 33;
					break;
				case INVALID_PROFILE_MODE:
					iTranslatedResult=33;
					break;
				case INVALID_PROFILEID:
					iTranslatedResult=10;
					break;
				case INTERNAL_ERROR: 
					iTranslatedResult=2;
					break;
				case INCOMPATIBLE_AUTO_CONNECT:
					iTranslatedResult=22;
					break;
				case INCOMPATIBLE_PASSWORD:
					iTranslatedResult = 23;
					break;

				case INCOMPATIBLE_USERNAME:
					iTranslatedResult = 23;
					break;
				default: //Any other result is mapped to this error
					iTranslatedResult = 1;
					break;
				}
				//Broadcast the result and then shutdown
				broadcastResult(iTranslatedResult);
				stopSelf();
			}
		}
	}
}
