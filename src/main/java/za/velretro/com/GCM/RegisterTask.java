/*
 * Performs the blocking GCM registration off the main thread. doInBackground asks
 * GoogleCloudMessaging for an id and gathers device, config and settings values into a GcmRecord.
 * It posts the record's JSON through GcmHttpCallback, then stores the id with PushRegistrar.
 * Results come back only as log messages.
 */
package za.velretro.com.GCM;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import za.velretro.com.R;
import za.velretro.com.Util.AppConfig;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.StoragePaths;
import za.velretro.com.config.ApplicationPrefs;
import za.velretro.com.config.ConfigManager;
import za.velretro.com.config.SettingsManager;

final class RegisterTask extends AsyncTask<Void, Void, String> {
	final PushRegistrar owner;

	RegisterTask(PushRegistrar owner){
		super();
		this.owner = owner;
	}
	
	protected final String doInBackground(Void... params){
		String msg = "";
		try {
			// Created once and kept on the owner, so later tasks reuse it.
			if (owner.gcmClient == null) {
				owner.gcmClient = GoogleCloudMessaging.getInstance(owner.context);
			}
			// Blocks until GCM answers; an IOException skips both the post and the save, leaving
			// the id that register cleared, and this path does not subscribe the connectivity
			// listener.
			owner.regid = owner.gcmClient.register(AppConfig.getPushSenderId());
			msg = "Device registered, registration ID=" + owner.regid;
			ConfigManager configMgr = ConfigManager.getInstance(owner.context);
			String profileId = configMgr.getProfileID();
			// The backend post starts before the new id is saved; its oldId is the id that
			// register found stored.
			sendRegistrationIdToBackend(owner.context, owner.regid, profileId);
			// Saved with the current version code whatever the post's outcome, which only
			// GcmHttpCallback sees.
			owner.saveRegistrationId(owner.regid);
		} catch (IOException ex) {
			msg = "Error :" + ex.getMessage();
		}
		AppLogger.debug("OM.PushNotification",msg);
		return msg;
	}

	/**
	 * Runs on the main thread with the message doInBackground returned, and only logs it again.
	 */
	protected final void onPostExecute(String msg) {
        AppLogger.debug("OM.PushNotification",msg);
	}

    /**
     * Packs the id, a fixed "Android" platform and the profile id into a map for sendHttpRequest;
     * an IOException from it is logged, not rethrown.
     */
    private void sendRegistrationIdToBackend(Context context, String regId,
                                             String profileId) {
        AppLogger.info("OM.PushNotification","registering device (regId = " + regId + ")");
        String urlToPostTo = AppConfig.getGcmRegistrationUrl();

        Map<String, String> params = new HashMap<String, String>();
        params.put("regId", regId);
        params.put("platform", "Android");
        params.put("profileId", profileId);
        try {
            sendHttpRequest(params);
        } catch (IOException e1) {
            AppLogger.error("OM.PushNotification",e1.toString());
        }
    }

    private void sendHttpRequest(Map<String, String> params) throws IOException {
        AppLogger.info("OM.PushNotification","sendHttpRequest with GCMRegistration id");
        String regId = params.get("regId");
        String profileId = params.get("profileId");
        // The company ID from ConfigManager is sent as the customer id, and is left out of the
        // JSON when empty.
        String customerId = ConfigManager.getInstance(owner.context).getCompanyID();
        String platform = params.get("platform");
        String productVersion = owner.context.getString(R.string.ipass_internal_version_number);
        String model = Build.MODEL;
        String manufacturerName = Build.MANUFACTURER;
        String osVersion = android.os.Build.VERSION.RELEASE;
        String prodName = owner.context.getString(R.string.product_name);
        // Locale.toString gives forms such as en_US, sent as lang.
        String language = Locale.getDefault().toString();
        //Previous registration id, should it exist.
        String oldId = owner.oldRegid;
        //Class to use to bootstrap the application.
        String bundleClass = owner.context.getString(R.string.target_class);
        String userId = SettingsManager.getInstance(owner.context).getUserName();
        String guid = ApplicationPrefs.getInstance(owner.context).getGuid();
        String domain = SettingsManager.getInstance(owner.context).getDomain();
        String prefix = SettingsManager.getInstance(owner.context).getPrefix();

        // Every empty-string default is overwritten here, so a null from a source reaches the
        // record as null, except guid and userId, which GcmRecord turns into empty strings.
        GcmRecord gcmRecord = new GcmRecordBuilder(regId, profileId, customerId)
                .manufacturer(manufacturerName).model(model)
                .OsVersion(osVersion).bundleClass(bundleClass)
                .productVersion(productVersion).oldId(oldId)
                .userId(userId).guid(guid)
        .language(language)
                .platform(platform).prodName(prodName).domain(domain).prefix(prefix).build();

        owner.payload = new GcmJsonPayload(gcmRecord);
        String payload = owner.payload.getJsonGcmRecord();
        // The payload carries the push API key, so it is not written to the log.
        AppLogger.debug("OM.PushNotification","Sending GCM registration record");
        String urlToPostTo = AppConfig.getGcmRegistrationUrl();
        GcmHttpCallback httpCallback = new GcmHttpCallback(owner,StoragePaths.appTag);
        httpCallback.getHttpClient().setContentType("application/json");
        // The reply reaches GcmHttpCallback.httpInterfaceCallback, which subscribes or
        // unsubscribes the connectivity listener by status code.
        httpCallback.sendHttpRequest(urlToPostTo,1,payload);
    }
}
