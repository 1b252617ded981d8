/*
 * Serializes the fields of an RtnRequest into the members of a JSON object, as text. Each private
 * getter puts one group of fields into a JSONObject, prefixes its text with a quoted key and a
 * colon, and returns an empty string if serialization fails. getConnectionDetailsJSON calls the
 * getters in a fixed order and joins the non-empty pieces with commas. The result has no enclosing
 * braces, so it is a member list rather than a complete JSON document.
 */
package com.evtavia.rtn;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.StringUtils;

public class ConnectionDetailsJsonBuilder {

    private static final String TAG = ConnectionDetailsJsonBuilder.class.getName();
    /**
     * Every getter reads this request and the builder holds no other state, so each call builds
     * fresh text from the request's current field values.
     */
    RtnRequest request;
    
    public ConnectionDetailsJsonBuilder(RtnRequest request) {
        this.request = request;
    }
    
    /**
     * Produces, for example, "Session":{"dialerID":...,"counter":...}. Any JSONException is logged
     * and turned into an empty string, so the caller drops the section.
     */
    private String getSessionJson() {
        StringBuilder sessionRetBuilder = new StringBuilder();
        JSONObject sessionJsonObj = new JSONObject();
        String sessionStr = null;

        try {
            sessionJsonObj.put("dialerID", request.dialerId);
            sessionJsonObj.put("counter", request.counter);
            sessionStr = sessionJsonObj.toString();
            sessionRetBuilder.append("\"Session\":").append(sessionStr);
        } catch (JSONException e) {
            AppLogger.error(TAG, "getSessionJSONP:", e.getMessage());
            return "";
        }
        return sessionRetBuilder.toString();        
    }
    
    private String getConnectionStatusJson() {
        StringBuilder connectionStatusBuilder = new StringBuilder();
        JSONObject connectionStatusJsonObj = new JSONObject();
        String connectionStatusStr = null;
        
        // Status is sent as the string "1" or "0", not as a boolean or a number.
        String connectionStatusFlag = "0";
        if (request.connected) {
            connectionStatusFlag = "1";
        } 
        
        try {
            connectionStatusJsonObj.put("Status", connectionStatusFlag);
            // ErrorCode appears only for failed connections. Here errorCode must be non-null,
            // because a NullPointerException from toString is not caught.
            if (!request.connected) {
                connectionStatusJsonObj.put("ErrorCode", request.errorCode.toString());
            }
            connectionStatusStr = connectionStatusJsonObj.toString();
            connectionStatusBuilder.append("\"Connection\":").append(connectionStatusStr);
        } catch (JSONException e) {
            AppLogger.error(TAG, "getConnectionStatusJSON:", e.getMessage());
            return "";
        }
        return connectionStatusBuilder.toString();
    }
    
    private String getClientDetailsJson() {
        StringBuilder clientDetailsBuilder = new StringBuilder();
        JSONObject clientDetailsObj = new JSONObject();
        String clientDetailsStr = null;
        
        try {
            clientDetailsObj.put("OMVersion", request.omVersion);        
            clientDetailsObj.put("ClientPlatform", request.clientPlatform);
            clientDetailsObj.put("ClientOSVersion", request.getOSVersion());            
            clientDetailsObj.put("ClientMAC", request.clientMac);
            clientDetailsStr = clientDetailsObj.toString();
            clientDetailsBuilder.append("\"ClientDetails\":").append(clientDetailsStr);
        } catch (JSONException e) {
            AppLogger.error(TAG, "getClientDetailsJSON:", e.getMessage());
            return "";
        }
        return clientDetailsBuilder.toString();
    }
    
    private String getNetworkInfoJson() {
        StringBuilder networkInfoBuilder = new StringBuilder();
        JSONObject networkDetailsObj = new JSONObject();
        String networkDetailsStr = null;
        try {
            networkDetailsObj.put("APMAC", request.apMac);
            networkDetailsObj.put("ClientIP", request.clientIp);
            // The SSID is URL-encoded before it goes into the JSON, so "Cafe Net" becomes
            // "Cafe+Net". ssid must be non-null, because URLEncoder.encode throws
            // NullPointerException on null. UTF-8 is a charset every Java runtime supports, but
            // the checked exception still has to be caught.
            networkDetailsObj.put("SSID", URLEncoder.encode(request.ssid, "UTF-8")); 
            networkDetailsObj.put("RSSI", request.rssi);
            networkDetailsStr = networkDetailsObj.toString();
            networkInfoBuilder.append("\"NetworkInfo\":").append(networkDetailsStr);
        } catch (JSONException e) {
            AppLogger.error(TAG, "getNetworkInfoJSON:", e.getMessage());
            return "";
        } catch (UnsupportedEncodingException e) {
            AppLogger.error(TAG, "getNetworkInfoJSON:", e.getMessage());
            return "";
        }
        return networkInfoBuilder.toString();
    }
    
    private String getLocationJson() {
        StringBuilder locationJsonBuilder = new StringBuilder();
        JSONObject locationJsonObj = new JSONObject();
        String locationJsonStr = "";
        
        String location = null;
        // The location is expected as "lat,lng" text of at least two characters: "51.5,-0.12"
        // yields Lat 51.5 and Lng -0.12, and any parts after a second comma are ignored. A null
        // value, a one-character value or a value with no comma leaves the builder empty, so no
        // Location section is emitted.
        if (null != (location = request.location) && location.length() > 1) {
            String[] latLong = location.split(",");
            if (latLong.length > 1) {
                try {
                    // new Float throws NumberFormatException for a non-numeric part such as "abc".
                    // That returns before anything is appended, so the whole section is dropped
                    // rather than sent half-built.
                    locationJsonObj.put("Lat", new Float(latLong[0]));
                    locationJsonObj.put("Lng", new Float(latLong[1]));
                    locationJsonObj.put("Source", request.locationSource);
                    locationJsonStr = locationJsonObj.toString();
                    locationJsonBuilder.append("\"Location\":").append(locationJsonStr);
                } catch (NumberFormatException e) {
                    AppLogger.error(TAG, "getLocationJson:", e.getMessage());
                    return "";
                } catch (JSONException e) {
                    AppLogger.error(TAG, "getLocationJson:", e.getMessage());
                    return "";
                }
            }
        }
        return locationJsonBuilder.toString();
    }
    
    /**
     * With every section present, the result reads
     * "Session":{...},"Connection":{...},"ClientDetails":{...},"NetworkInfo":{...},"Location":{...}.
     * An empty piece from a failing getter is skipped along with its comma.
     */
    public String getConnectionDetailsJSON() {
        StringBuilder connectionDetails = new StringBuilder();
        
        String sessionJson = getSessionJson();
        if (!StringUtils.isNullOrEmpty(sessionJson)) {
            connectionDetails.append(sessionJson);
        }
        
        String connectionStatusJson = getConnectionStatusJson();
        if (!StringUtils.isNullOrEmpty(connectionStatusJson)) {
            connectionDetails.append(",");
            connectionDetails.append(connectionStatusJson);
        }
        
        String clientJson = getClientDetailsJson();
        if (!StringUtils.isNullOrEmpty(clientJson)) {
            connectionDetails.append(",");
            connectionDetails.append(clientJson);
        }
        
        String networkInfoJson = getNetworkInfoJson();
        if (!StringUtils.isNullOrEmpty(networkInfoJson)) {
            connectionDetails.append(",");
            connectionDetails.append(networkInfoJson);
        }
        
        String locationJson = getLocationJson();
        if (!StringUtils.isNullOrEmpty(locationJson)) {
            connectionDetails.append(",");
            connectionDetails.append(locationJson);
        }
        
        return connectionDetails.toString();
    }
}
