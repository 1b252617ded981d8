package stubserver;

/*
 * Stand-in for the app's push back end (base path /gcm/): "register" takes the device's GCM record
 * (JSON) and keeps it under its regToken, dropping prevToken; "ack" takes an acknowledgement of
 * pushed jobs, accepted only for a registered regToken. Both need the app's push API key.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GcmHandler implements HttpHandler {
    public static final String PATH = "/gcm/";
    /** The key the app sends (its R.string.push_api_key). */
    static final String PUSH_API_KEY = "velretro-push-android";

    private static final Map<String, JSONObject> registrations =
            Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
    private static final List<JSONObject> acknowledgements = Collections.synchronizedList(new ArrayList<JSONObject>());

    /** The GCM record registered under the token, or null. */
    public static JSONObject registration(String regToken) {
        return registrations.get(regToken);
    }

    /** The acknowledgements accepted so far, in order. */
    public static List<JSONObject> acknowledgements() {
        return new ArrayList<JSONObject>(acknowledgements);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestURI().getPath().substring(PATH.length());
        JSONObject body;
        try {
            Object parsed = new JSONParser().parse(new String(HotspotServerHandler.readAll(exchange.getRequestBody()),
                    StandardCharsets.UTF_8));
            body = parsed instanceof JSONObject ? (JSONObject) parsed : new JSONObject();
        } catch (ParseException e) {
            HotspotServerHandler.send(exchange, 400, "text/plain", "body is not JSON");
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod()) || !PUSH_API_KEY.equals(body.get("pushApiKey"))) {
            HotspotServerHandler.send(exchange, 403, "text/plain", "invalid pushApiKey");
            return;
        }
        String token = (String) body.get("regToken");
        switch (call) {
            case "register":
                if (token == null || token.isEmpty() || !"Android".equals(body.get("targetPlatform"))) {
                    HotspotServerHandler.send(exchange, 400, "text/plain", "regToken and targetPlatform needed");
                    return;
                }
                if (body.get("prevToken") != null) {
                    registrations.remove(body.get("prevToken"));
                }
                registrations.put(token, body);
                HotspotServerHandler.sendJson(exchange, "{\"status\":\"registered\"}");
                break;
            case "ack":
                Object jobs = body.get("jobs");
                if (token == null || !registrations.containsKey(token) || !(jobs instanceof JSONArray)
                        || ((JSONArray) jobs).isEmpty()) {
                    HotspotServerHandler.send(exchange, 404, "text/plain", "unknown regToken or no jobs");
                    return;
                }
                acknowledgements.add(body);
                HotspotServerHandler.sendJson(exchange, "{\"status\":\"acknowledged\"}");
                break;
            default:
                HotspotServerHandler.send(exchange, 404, "text/plain", "unknown call " + call);
        }
    }
}
