/*
 * Builds request URLs for the hotspot server and for the Google Maps web services, and
 * percent-encodes URLs before they are sent. Hotspot server URLs start from resolveHostname and
 * carry the key from the app's string resources. When the app's activated state is not 1, they
 * also get the configured company and profile ids, and the location-based ones append the last
 * known device position. Google URLs carry the key from App.getHSFGoogleAPIKey. Most builders log
 * the finished URL through logRequestUrl, which masks key values with asterisks.
 */
package za.velretro.com.Hotspot;

import android.content.res.Resources;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import za.velretro.com.R;
import za.velretro.com.Util.App;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.StringUtils;
import za.velretro.com.config.ApplicationPrefs;
import za.velretro.com.config.ConfigManager;

public final class HotspotUrls 
{
	private static String googleApiUrl    = "http://maps.googleapis.com/maps/api/";
	private static String googlePlaceUrl  = "https://maps.googleapis.com/maps/api/place/";	
	private static String googleMapsUrl = "http://maps.google.com/maps/api/";

	/**
	 * With activated state 1, the default hostname is used. Otherwise the configured hostname is
	 * used unless it is null or empty. The result is used directly as a prefix for paths such as
	 * "v2/...", so it has to end with a slash.
	 */
	private static String resolveHostname()
	{
		String hostname;
		if(ApplicationPrefs.getInstance(App.getContext()).getAppActivatedState()==1)
		{
			hostname = ConfigManager.getInstance(App.getContext()).getDefaultHotspotHostname();
		}
		else{
			hostname = ConfigManager.getInstance(App.getContext()).getHotspotHostname();
			if(StringUtils.isNullOrEmpty(hostname))
				hostname = ConfigManager.getInstance(App.getContext()).getDefaultHotspotHostname();
		}
		return hostname;
	}
	
	/**
	 * Replaces the value after the first occurrence of queryParam, up to the next '&' or the end,
	 * with five asterisks. Example: "a?x=1&key=abc&y=2" with "&key=" gives "a?x=1&key=*****&y=2".
	 * Callers check that queryParam occurs, since an index of -1 would make substring throw.
	 */
	private static String maskQueryParam(String url, String queryParam) {
		int p = url.indexOf(queryParam);
		String str1 = url.substring(0, p);
		int p2 = p + queryParam.length();
		while (p2 < url.length()) {
			if (url.charAt(p2) == '&') break;
			p2++;
		}
		String str2 = url.substring(p2);
		return str1 + queryParam + "*****" + str2;
	}
	
	private static void logRequestUrl(String url) {
		// maskedUrl stays empty when the URL contains neither &api_key= nor &key=, so this method
		// writes only masked URLs or an empty string, never the raw URL.
		String maskedUrl = "";
		String maskApiKey="&api_key=";
		String maskGApiKey="&key=";
		if (url.contains(maskApiKey))
			maskedUrl = maskQueryParam(url, maskApiKey);
		maskedUrl = (url.contains(maskGApiKey)) ? maskQueryParam(url, maskGApiKey) : maskedUrl;		
		AppLogger.i("OM.HotspotSearchAPI", "send url request: " + maskedUrl);		
	}
	
	private static void appendPartnerIds(StringBuilder url) {
	    // The cid and pid parameters are added only when the activated state is not 1, and each is
	    // skipped when null. Their values are appended without URL encoding.
	    if(ApplicationPrefs.getInstance(App.getContext()).getAppActivatedState()!=1)
		{
			String companyID = ConfigManager.getInstance(App.getContext()).getCompanyID();
			String profileID = ConfigManager.getInstance(App.getContext()).getProfileID();
	
			if (companyID != null) {
				url.append("&cid=").append(companyID);
			}
	
			if (profileID != null) {
				url.append("&pid=").append(profileID);
			}
		}
	}

	private static String getApiKey()
	{
		
		// Reads the hotspot server key from the app's string resources on every call.
		Resources resources = App.getContext().getResources();
		String default_hotspot_api_key = resources.getString(R.string.default_hotspot_api_key);
		return default_hotspot_api_key;
	}
	

	private static String getEncodedClientId() {
		// The one-argument URLEncoder.encode uses the platform default charset.
		return URLEncoder.encode(ApplicationPrefs.getInstance(App.getContext()).getClientID());
	}

	public static String encodeUrl(final String url) {
		String encodedUrl = "";
		try {
			// Splitting the URL into parts and rebuilding it with the multi-argument URI
			// constructor quotes illegal characters, such as spaces, in the path and query. That
			// constructor also quotes every '%', so sequences that were already encoded come out
			// as %25XX, and the replaceAll turns them back into %XX. Example: "q=a b%2C" becomes
			// "q=a%20b%2C" rather than "q=a%20b%252C".
			URL urlObj = new URL(url.trim());
			URI urlObjNew = new URI(urlObj.getProtocol(), urlObj.getUserInfo(), urlObj.getHost(), urlObj.getPort(), 
					urlObj.getPath(), urlObj.getQuery(), urlObj.getRef());
			encodedUrl = urlObjNew.toURL().toString().replaceAll("%25([0-9A-Fa-f]{2})", "%$1");
		} catch (MalformedURLException e) {
			AppLogger.e("OM.HotspotSearchAPI", "MalformedURLException in EncodeUrl: " + e.getMessage());
		} catch (URISyntaxException e) {
			AppLogger.e("OM.HotspotSearchAPI", "URISyntaxException in EncodeUrl: " + e.getMessage());
		}
		return encodedUrl;

	}

	public static String getGoogleMapGeocodingURI(String query)
	{
		StringBuilder url = new StringBuilder();
		// The query is appended as given, without URL encoding. This URL carries no key and is
		// logged directly rather than through logRequestUrl.
		url.append(googleApiUrl).append("geocode/json?").append("address=").append(query).append("&sensor=false");
		AppLogger.d("OM.HotspotSearchAPI", "send url request: " + url.toString());
		return url.toString();
	}

	public static String getGooglePlaceBasicURI(String lat, String lng, String radius, String keyword)
	{
		StringBuilder url = new StringBuilder();
		url.append(googlePlaceUrl).append("nearbysearch/json?").append("location=")
				.append(lat).append(",").append(lng).append("&radius=").append(radius).append("&sensor=false&keyword=").append(keyword)
				.append("&key=").append(App.getHSFGoogleAPIKey());
		logRequestUrl(url.toString());
		return url.toString();
	}

	public static String getGooglePlaceDetailURI(String reference)
	{
		StringBuilder url = new StringBuilder();
		url.append(googlePlaceUrl).append("details/json?").append("reference=").append(reference).append("&sensor=false&key=").append(App.getHSFGoogleAPIKey());
		logRequestUrl(url.toString());
		return url.toString();
	}

	public static String getGooglePlacePhotoURI(String maxHeight, String maxWidth, String photoRef)
	{
		StringBuilder url = new StringBuilder();
		url.append(googlePlaceUrl).append("photo?").append("maxheight=")
				.append(maxHeight).append("&maxwidth=").append(maxWidth).append("&photoreference=").append(photoRef).append("&sensor=false&key=").append(App.getHSFGoogleAPIKey());
		logRequestUrl(url.toString());
		return url.toString();
	}

	public static String getGoogleStaticMapURI(String height, String width, String lat, String lng)
	{
		StringBuilder url = new StringBuilder();
		// The map is centred and marked at the same coordinates. The size is written width x
		// height, the reverse of the parameter order.
		url.append(googleMapsUrl).append("staticmap?").append("center=")
				.append(lat).append(",").append(lng).append("&zoom=13&markers=color:blue|").append(lat).append(",").append(lng)
				.append("&size=").append(width).append("x").append(height).append("&sensor=false").append("&key=").append(App.getHSFGoogleAPIKey());
		logRequestUrl(url.toString());
		return url.toString();
	}

	public static String getGoogleStreetViewURI(String height, String width, String lat, String lng)
	{
		StringBuilder url = new StringBuilder();
		// Size again takes the width first, although the parameters list height before width.
		url.append(googleApiUrl).append("streetview?").append("size=").append(width).append("x").append(height).append("&location=")
				.append(lat).append(",").append(lng).append("&sensor=false&key=").append(App.getHSFGoogleAPIKey());
		logRequestUrl(url.toString());
		return url.toString();
	}

	public static String getHotspotDownloadURI(String country)
	{
		StringBuilder url = new StringBuilder();
		// Only the country is URL-encoded; the host and key are inserted as they are.
		url.append(resolveHostname()).append("v2/sqlt3dumpbycountry?").append("country=").append(URLEncoder.encode(country)).append("&api_key=").append(getApiKey());
        appendPartnerIds(url);
		logRequestUrl(url.toString());
		return url.toString();
	}

	public static String getHotspotGoogleAPIKeyURI()
	{
		StringBuilder url = new StringBuilder();
		url.append(resolveHostname()).append("getmapkey?").append("maptype=google&api_key=").append(getApiKey());
		logRequestUrl(url.toString());
		return url.toString();
	}

	public static String getNearByListingURI(String latitude, String longitude, float miles, int limit, String userQuery, Map siteTypes, String regex)
	{
		StringBuilder url = new StringBuilder();
		// The device's last known position goes into mylat and mylng, separate from the searched
		// lat and lng, and is added only when both parts are non-null.
		LocationStrings locations = HotspotUtils.getLastLocationStrings();
			
		String mylat = locations.getLat();
		String mylng = locations.getLng();
		
		// The two branches differ only in the trailing URL-encoded userquery parameter.
		if (userQuery != null) {
			url.append(resolveHostname()).append("v2/getnearbyhotspots?").append("lat=")
				.append(latitude).append("&lng=").append(longitude).append("&miles=").append(miles).append("&limit=").append(limit)
				.append("&api_key=").append(getApiKey()).append("&platform=Android").append("&clientID=").append(getEncodedClientId())
				.append("&userquery=").append(URLEncoder.encode(userQuery));
		}
		else {
			url.append(resolveHostname()).append("v2/getnearbyhotspots?").append("lat=")
			.append(latitude).append("&lng=").append(longitude).append("&miles=").append(miles).append("&limit=").append(limit)
			.append("&api_key=").append(getApiKey()).append("&platform=Android").append("&clientID=").append(getEncodedClientId());
		}
		if (mylat!= null && mylng != null){
			url.append("&mylat=").append(mylat).append("&mylng=").append(mylng);
		}
		
		// Append the site type
		if (siteTypes != null && siteTypes.size() > 0)
		{
			// The parameter is added even when no key is selected, and it stays empty in that
			// case. Each selected key is followed by a comma, so {HOTEL=true, OTHER=true} gives
			// "&sitetype=HOTEL,CONVENTION,MISC," in map iteration order. Unlike
			// getHotspotCategories, nothing falls back to all keys.
			url.append("&sitetype=");
			for (Iterator i = siteTypes.keySet().iterator(); i.hasNext();)
			{
				String key = (String) i.next();
				// Each value must be a non-null Boolean, because unboxing null throws.
				boolean value = (Boolean) siteTypes.get(key);
				if (value)
				{
					if (key.equalsIgnoreCase("OTHER")){
						url.append("CONVENTION,MISC,");
					} else {
						url.append(key).append(",");
					}
				}
			}
		}
		
		if (!StringUtils.isNullOrEmpty(regex))
		{
			url.append("&regex=").append(URLEncoder.encode(regex));
		}
		
		// Partner ids are appended before logging, so the logged URL is the complete request.
		appendPartnerIds(url);
		logRequestUrl(url.toString());

		return url.toString();
	}

	public static String getSampledHotspotsURI(String latitude, String longitude, float miles, int limit, int samplingPercent, String cityName)
	{
		StringBuilder url = new StringBuilder();
		LocationStrings locations = HotspotUtils.getLastLocationStrings();
		String mylat = locations.getLat();
		String mylng = locations.getLng();
		// Same shape as the nearby listing URL, but on the getsampledhotspots path without the v2
		// prefix. It adds a sample percentage and always sends cityName as the URL-encoded
		// userquery.
		url.append(resolveHostname()).append("getsampledhotspots?").append("lat=")
				.append(latitude).append("&lng=").append(longitude).append("&miles=").append(miles).append("&limit=").append(limit)
				.append("&api_key=").append(getApiKey()).append("&sample_percentage=").append(samplingPercent).append("&platform=Android")
				.append("&clientID=").append(getEncodedClientId()).append("&userquery=").append(URLEncoder.encode(cityName));
		if (mylat!= null && mylng != null){
			url.append("&mylat=").append(mylat).append("&mylng=").append(mylng);
		}
		appendPartnerIds(url);
		logRequestUrl(url.toString());
		return url.toString();
	}
	
}
