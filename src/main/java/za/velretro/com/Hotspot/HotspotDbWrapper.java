/*
 * Builds SQL selections and argument arrays, runs them against the hotspot content provider, and
 * returns either raw cursors or, for nearby search, a filtered list of HotspotRecord. Each query
 * pairs a selection builder with a matching argument array. Location or city placeholders come
 * first, then one SiteType placeholder per space-separated type, then an optional LIKE pattern for
 * the search name, so the builders and buildSearchArgs must keep the same order. The application
 * context is captured once in a static initializer and used for every resolver call. Callers own
 * the returned cursors and must close them.
 */
package za.velretro.com.Hotspot;

import static za.velretro.com.Hotspot.HotspotUris.contentUri;
import static za.velretro.com.Hotspot.HotspotUtils.addElement;
import static za.velretro.com.Hotspot.HotspotUtils.concat;
import static za.velretro.com.Hotspot.HotspotUtils.getFineQueryPoints;
import static za.velretro.com.Hotspot.HotspotUtils.isSsidInDirectories;
import static za.velretro.com.Util.StringUtils.isNullOrEmpty;

import android.content.Context;
import android.database.Cursor;
import android.graphics.PointF;
import android.location.Location;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import za.velretro.com.Util.App;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.config.ApplicationPrefs;

public final class HotspotDbWrapper {
    private static Context appContext;

    static {
        appContext = App.getContext();
    }

    /**
     * For size 2 this yields " AND (SiteType = ? OR SiteType = ? )", and it adds " AND
     * MapSearchName LIKE ?" when a name is given. Size 0 adds no type clause, so the count passed
     * in must equal the number of type arguments.
     */
    private static String buildSiteTypeSelection(int size, String searchName) {
        StringBuffer siteTypeSelection = new StringBuffer();
        if(size > 0)
            siteTypeSelection.append (" AND (");
        for (int i = 0; i < size; i++) {
            if (i == size - 1) {
                siteTypeSelection.append("SiteType = ? )");
            } else {
                siteTypeSelection.append("SiteType = ? OR ");
            }
        }

        if(!isNullOrEmpty(searchName)) {
            siteTypeSelection.append(" AND MapSearchName LIKE ?");
        }
        return siteTypeSelection.toString();
    }

    /**
     * Type arguments come from the same split(" ") the selection builders count. For example, "A
     * B" gives {"A","B"}, and an empty string gives one empty argument for its single placeholder.
     * The name goes last as "%name%" to line up with the LIKE placeholder.
     */
    private static String[] buildSearchArgs(String siteType, String searchName) {
        String[] selectionArgs = siteType.split(" ");
        if(!isNullOrEmpty(searchName)) {
            selectionArgs = addElement(selectionArgs, "%"+searchName+"%");
        }
        return selectionArgs;
    }

    /**
     * Uses a box query to fetch candidates, then keeps only WIFI sites within searchRadius kilometres
     * that are allowed for the activation state.
     */
    public static List getNearbyLocationsFromDB(String latitude, String longitude, String siteType, String searchName, double searchRadius) {
        AppLogger.info("OM.HotspotDBWrapper", "searchRadius =", searchRadius);
        // db query using distance from lat-long
        PointF[] points = getFineQueryPoints(latitude, longitude, searchRadius);
        // The box corners are passed so that lat1 is the upper latitude, long1 the lower
        // longitude, lat2 the lower latitude and long2 the upper longitude, matching the bound
        // order of the location selection. The box only preselects rows; the exact radius check
        // follows per row.
        Cursor hotspotCursor = queryHotspotsByCurrentLocationFromDB(points[0].x, points[3].y, points[2].x, points[1].y, siteType, searchName);
        // Runs before the row loop, which calls isSsidInDirectories for each row whenever the
        // activated state is not 1.
        HotspotUtils.querySsidSet();
        int appActivatedState = ApplicationPrefs.getInstance(appContext).getAppActivatedState();
        List hotspotList = new ArrayList();
        // calculate distance and add to the list for display
        Location currentLocation = new Location("User");
        // Double.parseDouble throws on a malformed or null coordinate string, so callers must pass
        // numeric text.
        currentLocation.setLatitude(Double.parseDouble(latitude));
        currentLocation.setLongitude(Double.parseDouble(longitude));
        // A null cursor from the provider gives an empty list.
        if(hotspotCursor != null) {
            while (hotspotCursor.moveToNext()) {
                String ssid = hotspotCursor.getString(hotspotCursor.getColumnIndex("SSID"));
                String mediaType = hotspotCursor.getString(hotspotCursor.getColumnIndex("MediaAccessType"));
                double siteLatitude = hotspotCursor.getDouble(hotspotCursor.getColumnIndex("Latitude"));
                double siteLongitude = hotspotCursor.getDouble(hotspotCursor.getColumnIndex("Longitude"));

                // to calculate distance from the site location
                Location hotspotLocation = new Location("Hotspot");
                hotspotLocation.setLatitude(siteLatitude);
                hotspotLocation.setLongitude(siteLongitude);
                double distanceM = HotspotUtils.calculateDistance(currentLocation.getLatitude(), currentLocation.getLongitude(),
                        hotspotLocation.getLatitude(), hotspotLocation.getLongitude());
                // State 1 admits every row; any other state keeps only rows whose SSID passes
                // isSsidInDirectories.
                if ((appActivatedState == 1) || isSsidInDirectories(ssid)) {
                    // Drops non-WIFI media types, compared case-insensitively, and rows that lie
                    // inside the box but outside the circle, such as those near its corners.
                    if (mediaType.equalsIgnoreCase("WIFI") && (distanceM <= searchRadius)) {
                        HotspotRecord hotspot = new HotspotRecord();

                        hotspot.setmSsid(ssid);
                        hotspot.setmSiteName(hotspotCursor.getString(hotspotCursor.getColumnIndex("SiteName")));
                        hotspot.setmLatitude(siteLatitude);
                        hotspot.setmLongitude(siteLongitude);
                        hotspot.setmSiteAddress(hotspotCursor.getString(hotspotCursor.getColumnIndex("SiteAddress")));
                        hotspot.setmCity(hotspotCursor.getString(hotspotCursor.getColumnIndex("City")));
                        hotspot.setmState(hotspotCursor.getString(hotspotCursor.getColumnIndex("State")));
                        hotspot.setmCountry(hotspotCursor.getString(hotspotCursor.getColumnIndex("Country")));
                        hotspot.setmSiteType(hotspotCursor.getString(hotspotCursor.getColumnIndex("SiteType")));
                        hotspot.setmMapSearchName(hotspotCursor.getString(hotspotCursor.getColumnIndex("MapSearchName")));
                        hotspot.setmImageResource(HotspotUtils.getImageResource(appContext, hotspot.getmSiteType(), true));
                        // The parameter is reused here; the query was already built from it, so
                        // only the preview image lookup reads this value.
                        siteType = hotspotCursor.getString(hotspotCursor.getColumnIndex("SiteType"));
                        hotspot.setmImagePreviewResource(HotspotUtils.getImageResource(appContext, siteType, false));
                        // Kilometres divided by 1.6093 give miles.
                        hotspot.setmDistance(distanceM / 1.6093); // convert to miles
                        hotspotList.add(hotspot);
                    }
                }
            }
            AppLogger.debug("OM.HotspotDBWrapper", "The total number of offline hotspots nearby is " + hotspotList.size());
            hotspotCursor.close();
        }

        return hotspotList;
    }

    /**
     * Judges emptiness by file size alone, without opening the database: exactly 102400 bytes
     * still counts as empty, and 102401 does not.
     */
    public static boolean isHotspotDBEmpty() {
        String databasePath = appContext.getApplicationInfo().dataDir + "/databases/";
        databasePath = databasePath + "hotspots.db";
        File file = new File(databasePath);
        if(!file.exists() || (file.length() <= 102400)) {//a hotspot db file less than 100KB is considered as empty
            return true;
        }
        return false;
    }

    /**
     * Expects "City, Country" or "City, State, Country". For example, "Chicago, IL, United States"
     * binds {"Chicago","IL","United States"} ahead of the type and name arguments. siteType must
     * be non-null, since it is split unconditionally.
     */
    public static Cursor queryHotspotsByCityFromDB(String cityName, String siteType, String searchName) {
        String[] projection = { "SSID", "SiteName", "Latitude", "Longitude", "SiteAddress",
                "City", "State", "Country", "SiteType", "MediaAccessType"};
        // Trimming removes the space after each comma, because the city clause matches the parts
        // exactly.
        String[] cityDetails = cityName.split(",");
        for(int i = 0; i < cityDetails.length; i++) {
            cityDetails[i] = cityDetails[i].trim();
        }
        int size = cityDetails.length;
        String[] selectionArgs = concat(cityDetails, buildSearchArgs(siteType, searchName));
        AppLogger.info("OM.HotspotDBWrapper", "queryHotspotsByCity selectionArgs: "+ Arrays.toString(selectionArgs));
        Cursor hotspotCursor = appContext.getContentResolver().query(contentUri, projection, buildQueryHotspotsByCitySelection(size, siteType, searchName), selectionArgs, null);
        return hotspotCursor;
    }

    private static String buildQueryHotspotsByCitySelection(int size, String siteType, String searchName) {
        StringBuffer selectionQueryHotspotsByCity = new StringBuffer();
        // Any other part count only logs an error and adds no city clause.
        if(size == 3) {//US city name: chicago, IL, United States
            selectionQueryHotspotsByCity.append("City = ? AND State = ? AND Country = ? ");
        } else if(size == 2) {//chicago, United States
            selectionQueryHotspotsByCity.append("City = ? AND Country = ? ");
        } else {
            AppLogger.error("OM.HotspotDBWrapper", "cityDetails size = " + size+".This should never happen!");
        }

        selectionQueryHotspotsByCity.append(buildSiteTypeSelection(siteType.split(" ").length, searchName));
        AppLogger.info("OM.HotspotDBWrapper", "queryHotspotsByCity Selection: " + selectionQueryHotspotsByCity.toString());
        return selectionQueryHotspotsByCity.toString();
    }

    /**
     * Synchronized on the class, so concurrent location queries run one at a time. A null siteType
     * leaves only the four box placeholders and ignores searchName.
     */
    public static synchronized Cursor queryHotspotsByCurrentLocationFromDB(double lat1, double long1, double lat2, double long2, String siteType, String searchName) {
        String[] projection = { "SSID", "SiteName", "Latitude", "Longitude", "SiteAddress",
                "City", "State", "Country", "SiteType", "MediaAccessType", "MapSearchName" };
        String[] selectionArgs = { String.valueOf(lat1), String.valueOf(long1), String.valueOf(lat2), String.valueOf(long2) };

        if(siteType != null) {
            selectionArgs = concat(selectionArgs, buildSearchArgs(siteType, searchName));
        }
        AppLogger.info("OM.HotspotDBWrapper", "queryHotspotsByCurrentLocation selectionArgs:" + Arrays.toString(selectionArgs));

        Cursor hotspotCursor = appContext.getContentResolver().query(contentUri, projection,
                buildQueryHotspotsByCurrentLocationSelection(siteType, searchName), selectionArgs, null);

        return hotspotCursor;
    }

    private static String buildQueryHotspotsByCurrentLocationSelection(String siteType, String searchName) {
        StringBuffer selectionQueryHotspotsByCurrentLocation = new StringBuffer();
        // The comparisons are strict, so a site lying exactly on a box edge is excluded.
        selectionQueryHotspotsByCurrentLocation.append("Latitude < ? AND Longitude > ? AND Latitude > ? AND Longitude < ? ");
        if(siteType != null) {
            selectionQueryHotspotsByCurrentLocation.append(buildSiteTypeSelection(siteType.split(" ").length, searchName));
        }
        AppLogger.info("OM.HotspotDBWrapper", "HotspotsByCurrentLocation Selection: " + selectionQueryHotspotsByCurrentLocation.toString());
        return selectionQueryHotspotsByCurrentLocation.toString();
    }

    /**
     * Title-cases the typed name because the lookup is an exact City = ? match. For example, "new
     * york" becomes "New York", "o'neill" becomes "O'Neill" and "st.louis" becomes "St.Louis".
     */
    public static Cursor queryOfflineCityFromDB(String cityName) {
        String[] projection = { "City", "State", "Country"};

        char[] stringArray = cityName.toLowerCase().toCharArray();
        boolean found = false;

        // capitalize the first letter of each word
        for (int i = 0; i < stringArray.length; i++) {
            // Only the first letter after whitespace, a dot or an apostrophe is raised. Digits
            // don't reset the flag, so "1st street" becomes "1St Street".
            if (!found && Character.isLetter(stringArray[i])) {
                stringArray[i] = Character.toUpperCase(stringArray[i]);
                found = true;
            } else if (Character.isWhitespace(stringArray[i]) || stringArray[i]=='.' || stringArray[i]=='\'') { // You can add other chars here
                found = false;
            }
        }

        String[] selectionArgs = { String.valueOf(stringArray) };
        // Returns every matching row, including repeats; OfflineCitySearchTask collapses them into
        // a set.
        Cursor offlineCityCursor = appContext.getContentResolver().query(contentUri, projection, "City = ?", selectionArgs, null);
        return offlineCityCursor;
    }
}
