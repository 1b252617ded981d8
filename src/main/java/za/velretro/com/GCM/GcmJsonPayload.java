/*
 * Serialises push data to JSON strings with json-simple. One method builds an acknowledgement
 * naming jobs; the other builds the full device registration record from a GcmRecord. Both include
 * the push API key from AppConfig.
 */
package za.velretro.com.GCM;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import za.velretro.com.Util.AppConfig;
import za.velretro.com.Util.StringUtils;
import za.velretro.com.config.SettingsManager;

public final class GcmJsonPayload{
	GcmRecord gcmRecord;

	/**
	 * Leaves gcmRecord null, so an object made this way suits only getJsonAckParam;
	 * getJsonGcmRecord would throw NullPointerException.
	 */
	public GcmJsonPayload() {
	}

	public GcmJsonPayload(GcmRecord gcmRecord) {
		this.gcmRecord = gcmRecord;
	}

	public final String getJsonAckParam(String[] jobs,Context context){
		String ret = null;
		org.json.simple.JSONObject root = new org.json.simple.JSONObject();
		root.put("pushApiKey", AppConfig.getPushApiKey());
		org.json.simple.JSONArray jsonJobs = new org.json.simple.JSONArray();
		// Jobs keep their array order; an empty array gives "jobs":[] and a null one throws
		// NullPointerException at jobs.length.
		for (int i = 0; i < jobs.length; i++) jsonJobs.add(jobs[i]);
		root.put("jobs", jsonJobs);
		SettingsManager mgr = SettingsManager.getInstance(context);
		// The token comes from SettingsManager, not from gcmRecord.
		root.put("regToken", mgr.getRegistrationId());
		ret = org.json.simple.JSONValue.toJSONString(root);
		return ret;
	}

	public final String getJsonGcmRecord(){
		String ret = null;
		// A HashMap gives no fixed key order in the output JSON.
		Map root = new HashMap();
		root.put("userId", gcmRecord.getUserId());
		root.put("domain", gcmRecord.getDomain());
		root.put("prefix", gcmRecord.getPrefix());
		root.put("regToken", gcmRecord.getRegId());
		// prevToken and customerId are sent only when non-empty; every other key is always
		// written, with a JSON null where the getter returns null.
		if (!StringUtils.isNullOrEmpty(gcmRecord.getOldRegId())) {
			root.put("prevToken", gcmRecord.getOldRegId());
		}
		root.put("bundleClass", gcmRecord.getBundleClass());
		root.put("targetPlatform", gcmRecord.getPlatform());
		root.put("prodName", gcmRecord.getProdName());
		root.put("prodVersion", gcmRecord.getProductVersion());
		root.put("deviceType", "android device");
		root.put("deviceModel", gcmRecord.getModel());
		root.put("manufacturer", gcmRecord.getmanufacturerName());
		root.put("guid", gcmRecord.getGuid());
		root.put("osVersion", gcmRecord.getOsVersion());
		root.put("lang", gcmRecord.getLanguage());
		root.put("profileId", gcmRecord.getProfileId());
		root.put("pushApiKey", AppConfig.getPushApiKey());
		if(!StringUtils.isNullOrEmpty(gcmRecord.getCustomerId())){
			root.put("customerId", gcmRecord.getCustomerId());
		}
		ret = org.json.simple.JSONValue.toJSONString(root);
		return ret;
	}
}
