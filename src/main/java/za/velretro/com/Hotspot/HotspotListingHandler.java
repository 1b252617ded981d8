/*
 * Searches for nearby hotspots either online or from the local database. The constructors record
 * the position, radius in miles, result limit, free-text query, site-type selection map and regex.
 * For an online search, the base class's search() builds the listing URL from these fields and
 * hands the response to parseResponse, which fills hotspotList. searchOfflineHotspot instead
 * starts OfflineHotspotTask, which reads the same fields on a background thread and replaces
 * hotspotList before signalling the caller's handler.
 */
package za.velretro.com.Hotspot;

import android.content.Context;
import android.os.Handler;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

import za.velretro.com.R;

public class HotspotListingHandler extends HotspotSearchHandler
{
	protected String userQuery = null;
	protected float miles = 0;
	protected int limit = 0;
	/**
	 * Maps site-type keys to Boolean selection flags; both getHotspotCategories and the URL
	 * builder cast keys to String and values to Boolean.
	 */
	protected Map siteTypes = null;
	protected List<HotspotRecord> hotspotList = null;
	protected String regex = null;

	public HotspotListingHandler(final Context context, final Handler handler)
	{
		super(context, handler);
		createHttpClient();
		// Responses are requested gzip-encoded. This call must follow createHttpClient, because
		// setEncodingType is forwarded to the client it creates.
		setEncodingType("gzip");
	}

	public HotspotListingHandler(final Context context, final Handler handler, final String latitude, final String longitude, final float miles,
			final int limit, final String userQuery)
	{
		this(context, handler);
		this.latitude = latitude;
		this.longitude = longitude;
		this.miles = miles;
		this.limit = limit;
		this.userQuery = userQuery;
	}

	public HotspotListingHandler(final Context context, final Handler handler, final String latitude, final String longitude, final float miles,
			final int limit, final String userQuery, final Map siteTypes, final String regex)
	{
		this(context, handler, latitude, longitude, miles, limit, userQuery);
		this.siteTypes = siteTypes;
		this.regex = regex;
	}

	// Space-separated list of the selected site types; all of them when none is selected
	static String getHotspotCategories(final Map siteTypes)
	{
		final StringBuilder categories = new StringBuilder();
		if (siteTypes != null && siteTypes.size() > 0)
		{
			boolean anySelected = false;
			for (final String key : (Set<String>) siteTypes.keySet())
			{
				if ((Boolean) siteTypes.get(key))
				{
					// The OTHER key stands for two categories, so it expands to both names.
					if (key.equalsIgnoreCase("OTHER"))
					{
						categories.append("CONVENTION MISC ");
					}
					else
					{
						categories.append(key).append(" ");
					}
					anySelected = true;
				}
			}
			// Example: with {HOTEL=false, OTHER=false} nothing is selected, so this fallback
			// appends every key in map iteration order, giving "HOTEL CONVENTION MISC " with a
			// trailing space. A null or empty map yields an empty string.
			if (!anySelected)
			{
				for (final String key : (Set<String>) siteTypes.keySet())
				{
					if (key.equalsIgnoreCase("OTHER"))
					{
						categories.append("CONVENTION MISC ");
					}
					else
					{
						categories.append(key).append(" ");
					}
				}
			}
		}
		return categories.toString();
	}

	public List<HotspotRecord> getHotspotList()
	{
		return hotspotList;
	}

	@Override
	public int getMessageType()
	{
		return HotspotEvent.HOTSPOT_RESULT.ordinal();
	}

	@Override
	public String getShowMessageString()
	{
		return context.getResources().getString(R.string.searching_nearby_listing);
	}

	@Override
	public String getUrlString()
	{
		return HotspotUrls.getNearByListingURI(latitude, longitude, miles, limit, userQuery, siteTypes, regex);
	}

	@Override
	public void parseResponse(final String response)
	{
		try
		{
			// On a JSONException, hotspotList keeps whatever it held before this response.
			hotspotList = parser.parseHotspotListingResponse(context, response);

		}
		catch (final JSONException e)
		{
			e.printStackTrace();
		}
	}

	public void searchOfflineHotspot(final String cityName)
	{
		if (showProgressDialog)
		{
			showSearchingProgressDialog(context.getResources().getString(R.string.offline_mode_searching_nearby_listing));
		}

		// The task reads this handler's fields directly and replaces hotspotList, so those fields
		// must be set before execute. A null cityName selects the search around latitude and
		// longitude instead of the city search.
		final OfflineHotspotTask offlineHotspotTask = new OfflineHotspotTask(this, handler);
		offlineHotspotTask.execute(new String[] { cityName });
	}

	public void setHotspotList(final List<HotspotRecord> hotspotList)
	{
		this.hotspotList = hotspotList;

	}

}
