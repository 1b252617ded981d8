/*
 * Central read-only access to app settings, served from Android resources or, for the two GCM web
 * addresses, from ConfigManager. All getters go through the static context, so setcontext must run
 * before any of them is called. Each call looks up the value again, so nothing is cached here.
 */
package za.velretro.com.Util;

import android.content.Context;

import za.velretro.com.R;
import za.velretro.com.config.ConfigManager;

public final class AppConfig {

	/**
	 * Shared by every getter; it stays null until setcontext is called.
	 */
	private static Context context;

	public static void setcontext(Context contextIN) {
		context = contextIN;
	}

	public static int getMinSignalLevel() {
		return context.getResources().getInteger(R.integer.min_signal_level);
	}

	public static String getPushSenderId() {
		return context.getResources().getString(R.string.push_sender_id);
	}

	public static String getPushApiKey() {
		return context.getResources().getString(R.string.push_api_key);
	}

	public static int getRtnDnsResponseTimeout() {
		return context.getResources().getInteger(R.integer.rtn_dns_config_dnsresponse_timeout);
	}

	public static String getRtnKeyExchangeLoadBalanceUrlFormat() {
		return context.getResources().getString(R.string.rtn_key_exchange_load_balance_url_format);
	}

	/**
	 * Unlike the resource-backed getters, this value comes from the loaded configuration, so it
	 * depends on ConfigManager state rather than on the build.
	 */
	public static String getGcmRegistrationUrl() {
		return ConfigManager.getInstance(context).getGcmRegistrationURL();
	}

	public static String getGcmAckUrl() {
		return ConfigManager.getInstance(context).getGcmAcknowledgmentURL();
	}

	public static String getAmIOnUrl() {
		return context.getResources().getString(R.string.am_i_on_url);
	}

	public static String getAmIOnResponse() {
		return context.getResources().getString(R.string.response_sub_string);
	}

}
