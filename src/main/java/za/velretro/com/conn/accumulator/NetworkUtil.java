package za.velretro.com.conn.accumulator;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.StringUtils;
import za.velretro.com.config.EapConfig;
import za.velretro.com.state.HotspotProvider;

public final class NetworkUtil {

    private static String logTag = "OM.NetworkUtil";

    /**
     * Matches a case-insensitive two-letter prefix in the order shown; null or unmatched types map
     * to Other.
     */
    public static HotspotProvider getAccessType(String networkType) {
        HotspotProvider toReturn;
        String fhisPrefix = "FH";
        if (networkType == null) {
            toReturn = HotspotProvider.Other;
        } else if (networkType.regionMatches(true, 0, fhisPrefix, 0, 2)) {
            toReturn = HotspotProvider.FHIS;
        } else if (networkType.regionMatches(true, 0, "GI", 0, 2)) {
            toReturn = HotspotProvider.GIS;
        } else if (networkType.regionMatches(true, 0, "DS", 0, 2)) {
            toReturn = HotspotProvider.DeviceScape;
        } else if (networkType.regionMatches(true, 0, "GC", 0, 2)) {
            toReturn = HotspotProvider.GC;
        } else if (networkType.regionMatches(true, 0, "CG", 0, 2)) {
            toReturn = HotspotProvider.CG;
        } else if (networkType.compareToIgnoreCase(EapConfig.getAuthenticationMethod()) == 0) {
            toReturn = HotspotProvider.OCR;
        } else {
            toReturn = HotspotProvider.Other;

        }
        return toReturn;
    }

    /**
     * This function is used to get boolean result for a 'mobile' or
     * 'wimax' networkType
     * 
     * @param networkType network type name
     * @return true if the network type is 'mobile' or 'wimax'
     */
    public static boolean isMobileType(String networkType) {
        boolean toReturn = false;
        if (StringUtils.isNullOrEmpty(networkType)) {
            String msg = "networkType is empty";
            AppLogger.error(logTag, msg);
        } else {
            // The comparison is case-sensitive.
            boolean match = networkType.equals("mobile");
            boolean match2 = networkType.equals("wimax");
            if (match || match2) {
                toReturn = true;
            }
        }
        return toReturn;
    }

    /**
     * This function is used to get boolean result for a 'wifi'
     * networkType
     * 
     * @param networkType network type name
     * @return true if the network type is 'wifi'
     */
    public static boolean isWiFiType(String networkType) {
        boolean toReturn = false;
        if (StringUtils.isNullOrEmpty(networkType)) {
            String msg = "networkType is empty";
            AppLogger.error(logTag, msg);
        } else {
            if (networkType.equals("wifi")) {
                toReturn = true;
            }
        }
        return toReturn;
    }
}
