/*
 * Converts JSON response strings into hotspot objects: a geocoding reply into latitude/longitude
 * strings, place search and place detail replies into one shared HotspotGPRecord, a key reply into
 * a string, and a hotspot listing array into HotspotRecord objects. The basic parse resets the
 * shared record and stores the first result's reference, while the detail parse adds fields to
 * that same record without resetting it, so detail data builds on the last basic parse. JSON
 * errors are caught and printed, so despite the throws clauses the methods return partial, empty
 * or null results instead of throwing.
 */
package za.velretro.com.Hotspot;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.config.ApplicationPrefs;

public final class HotspotJsonParser {
	private Context context;
	/**
	 * One instance reused by both GP parses and returned each time, so a later parse changes the
	 * object an earlier caller still holds.
	 */
	private HotspotGPRecord placesResponse;

	public HotspotJsonParser(Context context) {
		this.context = context;
		this.placesResponse = new HotspotGPRecord();
	}

	/**
	 * Converts a 24-hour "HHMM" string to 12-hour text; returns null when the first two characters
	 * are not a number or the string is too short, since both exceptions are swallowed.
	 */
	private static String formatOpeningTime(String time) {
		String returnTime = null;
		StringBuilder b = new StringBuilder();
		try {
			int i = Integer.parseInt(time.substring(0, 2));
			// Hour 0: "0000" has its first "00" replaced, giving "12:00am".
			if (i <= 0) {
				returnTime = (time.replaceFirst("00", "12:") + "am");
			} else {
				// Hours 1 to 9: "0930" drops its leading zero to "930", a colon goes in after the
				// first digit, giving "9:30am".
				if (i < 10) {
					returnTime = (b.append(time.substring(1)).insert(1, ':')
							.toString())
							+ "am";
				} else {
					// Hours 10 and 11: "1015" gets a colon after two digits, giving "10:15am".
					if (i < 12) {
						returnTime = (b.append(time).insert(2, ':').toString())
								+ "am";
					} else {
						// Hour 12 keeps its digits and becomes pm: "1200" gives "12:00pm".
						if (i < 13) {
							returnTime = (b.append(time).insert(2, ':')
									.toString())
									+ "pm";
						} else {
							// Hours 13 and up subtract 12: "1730" gives j = 5 and "5:30pm".
							int j = i - 12;
							returnTime = (b.append(j).append(":").append(
									time.substring(2))).toString()
									+ "pm";
						}
					}
				}
			}
		} catch (NumberFormatException pe) {
			pe.printStackTrace();
		} catch (Throwable t) {
		}
		return returnTime;
	}
	
	/**
	 * optString returns "" rather than null for a missing status, so a reply without a status is
	 * treated as not OK; in that case, or on a JSON error, both coordinates in the returned
	 * LocationStrings are null.
	 */
	public final LocationStrings parseGoogleMapGeocodingResponse(Context paramContext, String paramString) throws JSONException {
		String latitude = null, longitude = null;
		AppLogger.debug("OM." + HotspotJsonParser.class.getSimpleName(), "start parseGoogleMapGeocodingResponse.");
		try {
			JSONObject localJSONObject1 = new JSONObject(paramString);
			String status = localJSONObject1.optString("status");
			if ((status != null) && (!status.equals("OK"))) {
				AppLogger.error("OM." + HotspotJsonParser.class.getSimpleName(), "Google Map Geocoding response status is NOT OK: " + status);
			} else {
				// Reads only the first result's geometry.location and turns the doubles into
				// strings, so -33.92 becomes "-33.92".
				latitude = String.valueOf(((JSONObject) ((JSONArray) localJSONObject1.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location")).getDouble("lat"));
				longitude = String.valueOf(((JSONObject) ((JSONArray) localJSONObject1.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location")).getDouble("lng"));
			}
		} catch (JSONException localJSONException) {
			localJSONException.printStackTrace();
		}
		LocationStrings localLocationStrings = new LocationStrings(latitude, longitude);
		return localLocationStrings;
	}

	/**
	 * The status is stored on the record even when it is not OK; only the first result's
	 * "reference" is kept, and a missing status gives "" and takes the error branch.
	 */
	public final HotspotGPRecord parseHotspotGPBasicResponse(Context paramContext, String paramString) throws JSONException {
		AppLogger.debug("OM." + HotspotJsonParser.class.getSimpleName(), "start parseHotspotGPBasicResponse.");
		this.placesResponse.reset();
		try {
			JSONObject localJSONObject1 = new JSONObject(paramString);
			String status = localJSONObject1.optString("status");
			placesResponse.setmStatus(status);
			if ((status == null) || (status.equals("OK")))  {
				JSONArray localJSONArray = localJSONObject1.optJSONArray("results");
				if (localJSONArray != null) {
					JSONObject localJSONObject2 = localJSONArray.optJSONObject(0);
					if (localJSONObject2 != null) {
						String reference = localJSONObject2.optString("reference");
						this.placesResponse.setmDetailReference(reference);
					}
				}
			} else {
				AppLogger.error("OM." + HotspotJsonParser.class.getSimpleName(), "Hotspot GP basic response status is NOT OK: " + status);
			}
		} catch (JSONException localJSONException) {
			localJSONException.printStackTrace();
		}
		return placesResponse;
	} 
	
	/**
	 * The shared record is not reset here, so fields this reply omits keep the values from earlier
	 * parses.
	 */
	public final HotspotGPRecord parseHotspotGPDetailResponse(Context paramContext, String paramString) throws JSONException {
		AppLogger.debug("OM." + HotspotJsonParser.class.getSimpleName(), "start parseHotspotGPDetailResponse.");
		try {
			JSONObject localJSONObject2 = new JSONObject(paramString);
			String status = localJSONObject2.optString("status");
			this.placesResponse.setmStatus(status);
			if ((status != null) && (!status.equals("OK"))) {
				AppLogger.error("OM." + HotspotJsonParser.class.getSimpleName(), "Hotspot GP detail response status is NOT OK : " + status);
			} else {
				JSONObject locJSONObject2 = localJSONObject2.optJSONObject("result");
				if (locJSONObject2 != null) {
					String formattedAddress = locJSONObject2.optString("formatted_address");
					this.placesResponse.setmFormattedAddress(formattedAddress);
					String formattedPhoneNum = locJSONObject2.optString("formatted_phone_number");
					this.placesResponse.setmPhone(formattedPhoneNum);
					JSONObject locJSONObject3 = locJSONObject2.optJSONObject("opening_hours");
					if (locJSONObject3 != null) {
						String open_now = locJSONObject3.optString("open_now");
						this.placesResponse.setmIsOpenNow(open_now);
						JSONArray locJSONArray2 = locJSONObject3.optJSONArray("periods");
						if (locJSONArray2 != null) {
							Map<String,DayHours> openingHours = new HashMap<String, DayHours>();
							// Periods are keyed by the open day string; a later period for the
							// same day replaces the earlier one, and periods without an "open"
							// object are skipped.
							for (int kk = 0; ; kk++) {
								if (kk >= locJSONArray2.length()) {
									this.placesResponse.setmOpenHoursMap(openingHours);
									break;
								}
								JSONObject localJSONObject3 = locJSONArray2.optJSONObject(kk);
								if (localJSONObject3 == null) {
								} else {
									DayHours dayHrs = new DayHours(Objects.requireNonNull(this.placesResponse));
									JSONObject open = localJSONObject3.optJSONObject("open");
									if (open != null) {
										String day = open.optString("day");
										String openTime = open.optString("time");
										dayHrs.open = formatOpeningTime(openTime);
										JSONObject close = localJSONObject3.optJSONObject("close");
										// If a period has no "close" object, that DayHours keeps
										// no close time.
										if (close != null) {
											String closeDay = close.optString("day");
											String closeTime = close.optString("time");
											dayHrs.close = formatOpeningTime(closeTime);
										}
										openingHours.put(day, dayHrs);
									}
								}
							}
						}
					}
					// Maps each photo_reference to the raw text of html_attributions; optString
					// turns the attributions array into its JSON text, and a repeated reference
					// keeps its last attributions.
					JSONArray locJSONArray4 = locJSONObject2.optJSONArray("photos");
					if (locJSONArray4 != null) {
						Map<String,String> photoReferenceMap = new HashMap<String, String>();
						for ( int kk = 0; kk <locJSONArray4.length(); kk++) {
							JSONObject jsonObjPh = locJSONArray4.optJSONObject(kk);
							String photoRef = jsonObjPh.optString("photo_reference");
							String html_attribution = jsonObjPh.optString("html_attributions");
							photoReferenceMap.put(photoRef, html_attribution);
						}
						this.placesResponse.setmPhotoReferenceMap(photoReferenceMap);
					}
					String website = locJSONObject2.optString("website");
					this.placesResponse.setmWebsite(website);
					AppLogger.debug("OM." + HotspotJsonParser.class.getSimpleName(), this.placesResponse.toString());
				}
			}
		} catch (JSONException locJSONException) {
			locJSONException.printStackTrace();
		}
		return this.placesResponse;
	}
	
	/**
	 * optString returns "" when "MapKey" is absent; null is returned only when the string is not a
	 * valid JSON object.
	 */
	public final String parseHotspotGoogleAPIKeyResponse(Context paramContext, String paramString) throws JSONException {
		AppLogger.debug("OM." + HotspotJsonParser.class.getSimpleName(), "start parseHotspotGoogleAPIKeyResponse.");
		String MapAPIKey = null;
		try {
			JSONObject localJSONObject1 = new JSONObject(paramString);
			MapAPIKey = localJSONObject1.optString("MapKey");
		} catch (JSONException localJSONException) {
			localJSONException.printStackTrace();
		}
		return MapAPIKey;
	}  
	
	
	/**
	 * Keeps an item only if its SSID is non-empty, the app activated state is 1 or the SSID
	 * appears in the directories, and MediaAccessType equals "WIFI" in any letter case.
	 */
	public final List parseHotspotListingResponse(Context paramContext, String paramString) throws JSONException {
		ArrayList retList = new ArrayList();
		AppLogger.debug("OM." + HotspotJsonParser.class.getSimpleName(), "start parseHotspotListingResponse");
		// Called once, before the loop and its per-item isSsidInDirectories checks.
		HotspotUtils.querySsidSet();
		int appActivated = ApplicationPrefs.getInstance(this.context).getAppActivatedState();
		try {
			JSONArray locJSONArray2 = new JSONArray(paramString);
			int listSize = locJSONArray2.length();
			for (int index = 0; index < listSize; index++) {
				JSONObject locJSONObject3 = locJSONArray2.optJSONObject(index);
				if (locJSONObject3 != null) {
					String ssid = locJSONObject3.optString("SSID");
					if ((ssid != null) && (0 < ssid.length())) {
						String mediaAccessType = locJSONObject3.optString("MediaAccessType");
						if ((appActivated == 1) || HotspotUtils.isSsidInDirectories(ssid)) {
							if (mediaAccessType.equalsIgnoreCase("WIFI")) {
								HotspotRecord localHotspotRecord = new HotspotRecord();
								//hotspot response item fields
								try {
									localHotspotRecord.setmSsid(locJSONObject3.optString("SSID"));
									localHotspotRecord.setmLatitude(locJSONObject3.getDouble("Latitude"));
									localHotspotRecord.setmLongitude(locJSONObject3.getDouble("Longitude"));
									localHotspotRecord.setmSiteAddress(locJSONObject3.optString("SiteAddress"));
									localHotspotRecord.setmSiteName(locJSONObject3.optString("SiteName"));
									localHotspotRecord.setmCity(locJSONObject3.optString("City"));
									localHotspotRecord.setmRegion(locJSONObject3.optString("Region"));
									localHotspotRecord.setmProviderName(locJSONObject3.optString("ProviderName"));
									localHotspotRecord.setmCountry(locJSONObject3.optString("Country"));
									localHotspotRecord.setmState(locJSONObject3.optString("State"));
									String siteType = locJSONObject3.optString("SiteType");
									localHotspotRecord.setmSiteType(siteType);
									localHotspotRecord.setmImageResource(HotspotUtils.getImageResource(this.context, siteType, true));
									localHotspotRecord.setmImagePreviewResource(HotspotUtils.getImageResource(this.context, siteType, false));
									localHotspotRecord.setmDistance(locJSONObject3.getDouble("distance"));
									localHotspotRecord.setmPopID(locJSONObject3.optString("PopID"));
									localHotspotRecord.setmUID(locJSONObject3.optString("UID"));
									localHotspotRecord.setmMapSearchName(locJSONObject3.optString("MapSearchName"));
									localHotspotRecord.setmMediaAccessType(locJSONObject3.optString("MediaAccessType"));
								} catch (JSONException e) {e.printStackTrace();}
								retList.add(localHotspotRecord);
							}
						}
					}
				}
			} 
		} catch (JSONException localJSONException) { 
			localJSONException.printStackTrace();
		}
		return retList;
	}
	
	
}
