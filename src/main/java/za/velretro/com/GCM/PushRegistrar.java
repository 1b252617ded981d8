/*
 * Drives GCM registration as a lazily made singleton. initialize stores the context and attaches
 * listeners whose events each call register. register checks Google Play Services and the stored
 * id and version, then starts a RegisterTask to fetch, post and save a new id. A failed post makes
 * GcmHttpCallback subscribe a connectivity listener, so the next ONLINE event runs register again;
 * a successful post removes it.
 */
package za.velretro.com.GCM;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.concurrent.atomic.AtomicInteger;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.StringUtils;
import za.velretro.com.bus.EventCenter;
import za.velretro.com.dispatch.EventListener;
import za.velretro.com.dispatch.EventManager;
import za.velretro.com.dispatch.GenericEvent;
import za.velretro.com.dispatch.ScanEvent;
import za.velretro.com.dispatch.StateEvent;
import za.velretro.com.events.OMConnectivityEvent;
import za.velretro.com.events.OMLocaleEvent;
import za.velretro.com.service.ServiceLocator;
import za.velretro.com.config.SettingsManager;

public final class PushRegistrar{
	
	private static PushRegistrar instance = null;
	/**
	 * Set by initialize and again by every register call; the listeners pass this same context
	 * back into register, and RegisterTask reads it.
	 */
	Context context;
	GoogleCloudMessaging gcmClient;
	AtomicInteger counter = new AtomicInteger();	
	/**
	 * The stored id when the app version matches, empty when a new one is needed, and the id GCM
	 * returned once RegisterTask succeeds.
	 */
	String regid;
	/** The id stored before register cleared it; RegisterTask sends it as the old id. */
	String oldRegid;
	GcmJsonPayload payload;
	private EventListener networkListener;
	EventListener profileListener;
	EventListener deviceListener;

    /**
     * Listens for Connectivity changes and as soon as we are online, we register.
     */
    private ConnectivityListener connectivityListener = new ConnectivityListener(this);

	PushRegistrar(){

	}
	
	/**
	 * Stores the id with the current version code, which register compares with the running
	 * version to tell whether the id predates an update.
	 */
	void saveRegistrationId(String regId){
		SettingsManager mgr = SettingsManager.getInstance(context);
		int version = getVersionCode();
		mgr.storeRegistrationId(regId, version);
		AppLogger.info("OM.PushNotification","Saving regId on app version " + version);
	}

    private int getVersionCode() {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public static PushRegistrar getInstance(){
		if(instance == null) instance = new PushRegistrar();
		return instance;
	}

    /**
     * Subscribes to an event saying that connectivity was restored thus allowing us to get a registration id from
     * the Google play server.
     */
    final void subscribeEvents() {
        // Removing the listener first keeps a single subscription of it even when repeated
        // failures call this.
        unsubscribeEvents();
        EventCenter.getInstance().subscribe(OMConnectivityEvent.class, connectivityListener);
    }

    /**
     * Connectivity has changed. If we are online, lets grab a registration id again just in case.
     */
    final void onConnectivityChanged(OMConnectivityEvent event) {
        // Only ONLINE triggers a new registration; other states are ignored.
        switch ( event.getConnectionState() ) {
            case ONLINE:
                //Connectivity has been restored so try registering again!
                register(this.context);
                break;
        }
    }

    /**
     * Unsubscribe to events that are not necessary anymore.
     */
    final void unsubscribeEvents() {
        EventCenter.getInstance().unsubscribe(connectivityListener);
    }

	public final void initialize(Context context){
		this.context = context;
		
		// Each of the three dispatch listeners, and the locale receiver, calls register when its
		// event arrives.
		networkListener = new ProfileEventListener(this,GenericEvent.class);
		EventManager.getInstance().attachListener(networkListener);
		
		profileListener = new DeviceEventListener(this,StateEvent.class);
		EventManager.getInstance().attachListener(profileListener);
		
		deviceListener = new NetworkEventListener(this,ScanEvent.class);
		EventManager.getInstance().attachListener(deviceListener);
        ServiceLocator.getEventCenter().subscribe(OMLocaleEvent.class, new LocaleChangeListener(this));
		
	}

	public final void register(Context context){
		this.context = context;
		oldRegid = SettingsManager.getInstance(context).getRegistrationId();
		// The stored id is cleared before any check, so if Play Services is missing or the GCM
		// call fails, the empty id stays stored.
		saveRegistrationId("");
		int checkPlay = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        boolean isPlayServicesAvailable = ConnectionResult.SUCCESS == checkPlay;
        if (isPlayServicesAvailable) {
            SettingsManager prefs = SettingsManager.getInstance(context);
            int latestVer = getVersionCode();
            int existingVer = prefs.getAppVersion();
            // A version mismatch discards the id: stored version 12 and running version 13 give an
            // empty regid and start RegisterTask.
            if (existingVer != latestVer) {
                AppLogger.info("OM.PushNotification","App version changed.");
                regid = "";
            } else {
                AppLogger.info("OM.PushNotification","registration id" + prefs.getRegistrationId());
                regid = prefs.getRegistrationId();
            }
            if (StringUtils.isNullOrEmpty(regid)) {
                // The task runs off the main thread; doInBackground ignores its three null
                // parameters.
                new RegisterTask(this).execute(null,null,null);
            }
        } else {
            AppLogger.info("OM.PushNotification","No valid Google Play Services APK found.");
        }	
	}
}
