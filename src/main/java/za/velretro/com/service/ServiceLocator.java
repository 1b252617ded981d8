/*
 * Static lazy accessors for app-wide helpers, each built from the application context on its first
 * call and cached in a static field. Helpers that need an initialize or getData step get it once,
 * right after creation, before the instance is first returned. getLocationHelper caches nothing
 * here and calls LocationHelper.getInstance every time.
 */
package za.velretro.com.service;

import android.content.Context;
import android.telephony.TelephonyManager;

import za.velretro.com.Hotspot.HotspotReportHelper;
import za.velretro.com.Util.App;
import za.velretro.com.bus.EventCenter;
import za.velretro.com.broadcast.UsageHelper;
import za.velretro.com.config.ConfigManager;
import za.velretro.com.osplugin.Initializer;
import za.velretro.com.osplugin.location.LocationHelper;
import za.velretro.com.sqm.SQMConnectionHelper;

public final class ServiceLocator
{

	private static ConfigManager configuration;

	public static ConfigManager getConfigInstance()
	{
		if(configuration == null)
		{
			// The context is read only on this first call; later calls return the cached manager.
			configuration = ConfigManager.getInstance(App.getContext());
		}
		return configuration;
	}

	private static EventCenter eventCenter;

	public static EventCenter getEventCenter()
	{
		if (eventCenter == null)
		{
			eventCenter = EventCenter.getInstance();
		}
		return eventCenter;
	}

	private static HotspotReportHelper hotspotHelper;

	public static HotspotReportHelper getHotspotReportHelper()
	{
		if (hotspotHelper == null)
		{
			Context context = App.getContext();
			hotspotHelper = new HotspotReportHelper(context);
			// The field is set before initialize runs, so if initialize throws, later calls return
			// this helper without retrying it.
			hotspotHelper.initialize();
		}
		return hotspotHelper;
	}

	private static Initializer initializer;

	public static Initializer getInitializer()
	{
		if (initializer == null)
		{
			initializer = Initializer.getInstance();
		}
		return initializer;
	}

	private static TelephonyManager telephonyManager;

	public static TelephonyManager getTelephonyManagerInstance()
	{
		if (telephonyManager == null)
		{
			// If getSystemService returns null, the field stays null and the lookup repeats on the
			// next call.
			telephonyManager = (TelephonyManager) App.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		}
		return telephonyManager;
	}

	public static LocationHelper getLocationHelper()
	{
		return LocationHelper.getInstance(App.getContext());
	}

	private static SQMConnectionHelper sqmHelper;

	public static SQMConnectionHelper getSQMConnectionHelper()
	{
		if (sqmHelper == null)
		{
			Context context = App.getContext();
			sqmHelper = new SQMConnectionHelper(context);
			sqmHelper.initialize();
		}
		return sqmHelper;
	}

	private static UsageHelper usageHelper;

	public static UsageHelper getUsageHelper()
	{
		if (usageHelper == null)
		{
			usageHelper = UsageHelper.getInstance(App.getContext());
			// getData's result is not kept; the call happens only when the helper is first
			// created.
			usageHelper.getData();
		}
		return usageHelper;
	}

}
