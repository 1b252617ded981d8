/*
 * Serves the Maps web calls from HotspotDirectory's sites instead of Google's data, so it answers
 * only for the cities and sites listed there, and its map, Street View and photo images are flat
 * colours.
 */
package stubserver;

/*
 * Stand-in for the Google web APIs the app calls (path /maps/api/ of Google's hosts, which the
 * tests' JVM finds on this machine): the geocoder (address -> the city of
 * HotspotDirectory it names), Places nearby search, details and photos over the directory's sites,
 * and Static Maps / Street View images of the size asked. All but the geocoder need MAP_KEY, the
 * key the hotspot-server stand-in hands out.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import javax.imageio.ImageIO;

public final class GoogleApisHandler implements HttpHandler {
    public static final String PATH = "/maps/api/";
    static final String MAP_KEY = "velretro-maps-stand-in-key";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestURI().getPath().substring(PATH.length());
        Map<String, String> params = HotspotServerHandler.query(exchange.getRequestURI().getRawQuery());
        // Google's geocoder needs a key, but this one answers without checking key.
        if (call.equals("geocode/json")) {
            HotspotServerHandler.sendJson(exchange, geocode(params.get("address")));
            return;
        }
        if (!MAP_KEY.equals(params.get("key"))) {
            JSONObject denied = new JSONObject();
            denied.put("status", "REQUEST_DENIED");
            HotspotServerHandler.send(exchange, call.endsWith("json") ? 200 : 403, "application/json", denied.toJSONString());
            return;
        }
        switch (call) {
            case "place/nearbysearch/json":
                HotspotServerHandler.sendJson(exchange, nearby(params));
                break;
            case "place/details/json":
                HotspotServerHandler.sendJson(exchange, details(params.get("reference")));
                break;
            case "place/photo":
                sendImage(exchange, params.get("maxwidth"), params.get("maxheight"), params.get("photoreference"));
                break;
            case "staticmap":
            case "streetview":
                String[] size = params.getOrDefault("size", "").split("x");
                if (size.length != 2) {
                    HotspotServerHandler.send(exchange, 400, "text/plain", "size must be WxH");
                    return;
                }
                sendImage(exchange, size[0], size[1], call + params.get("center") + params.get("location"));
                break;
            default:
                HotspotServerHandler.send(exchange, 404, "text/plain", "unknown call " + call);
        }
    }

    private static String geocode(String address) {
        JSONObject answer = new JSONObject();
        JSONArray results = new JSONArray();
        HotspotDirectory.City city = HotspotDirectory.cityIn(address);
        if (city != null) {
            JSONObject location = new JSONObject();
            location.put("lat", city.latitude);
            location.put("lng", city.longitude);
            JSONObject geometry = new JSONObject();
            geometry.put("location", location);
            JSONObject result = new JSONObject();
            result.put("formatted_address", city.displayName());
            result.put("geometry", geometry);
            results.add(result);
        }
        answer.put("status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
        answer.put("results", results);
        return answer.toJSONString();
    }

    /** Sites within radius metres of location whose name and address hold the keyword; reference = UID. */
    private static String nearby(Map<String, String> params) {
        String[] location = params.getOrDefault("location", "").split(",");
        JSONObject answer = new JSONObject();
        JSONArray results = new JSONArray();
        if (location.length == 2) {
            double miles = HotspotServerHandler.parseInt(params.get("radius"), 0) / 1609.344;
            String keyword = params.getOrDefault("keyword", "").toLowerCase();
            for (HotspotDirectory.Site site : HotspotDirectory.near(Double.parseDouble(location[0]),
                    Double.parseDouble(location[1]), miles)) {
                if ((site.siteName + " " + site.address).toLowerCase().contains(keyword)) {
                    JSONObject result = new JSONObject();
                    result.put("reference", site.uid);
                    result.put("name", site.siteName);
                    result.put("vicinity", site.address + ", " + site.city.name);
                    results.add(result);
                }
            }
        }
        answer.put("status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
        answer.put("results", results);
        return answer.toJSONString();
    }

    /** Opening 07:00-22:00 every day; one photo; phone number from the site's number. */
    private static String details(String reference) {
        HotspotDirectory.Site site = HotspotDirectory.byUid(reference);
        JSONObject answer = new JSONObject();
        if (site == null) {
            answer.put("status", "NOT_FOUND");
            return answer.toJSONString();
        }
        // Google gives each place its own hours; here every site gets 07:00 to 22:00 on all seven
        // days, and open_now follows this server's local clock.
        JSONArray periods = new JSONArray();
        for (int day = 0; day < 7; day++) {
            periods.add(period(day, "0700", "2200"));
        }
        JSONObject hours = new JSONObject();
        int hour = java.time.LocalTime.now().getHour();
        hours.put("open_now", hour >= 7 && hour < 22);
        hours.put("periods", periods);
        JSONObject photo = new JSONObject();
        photo.put("photo_reference", site.uid + "-photo");
        photo.put("html_attributions", new JSONArray());
        JSONArray photos = new JSONArray();
        photos.add(photo);
        JSONObject result = new JSONObject();
        result.put("formatted_address", site.address + ", " + site.city.displayName());
        result.put("formatted_phone_number", "+1 555 01" + site.uid.replaceAll("\\D", ""));
        result.put("opening_hours", hours);
        result.put("photos", photos);
        result.put("website", "https://www.example.com/hotspots/" + site.uid);
        answer.put("status", "OK");
        answer.put("result", result);
        return answer.toJSONString();
    }

    private static JSONObject period(int day, String open, String close) {
        JSONObject opening = new JSONObject();
        opening.put("day", day);
        opening.put("time", open);
        JSONObject closing = new JSONObject();
        closing.put("day", day);
        closing.put("time", close);
        JSONObject period = new JSONObject();
        period.put("open", opening);
        period.put("close", closing);
        return period;
    }

    /** A PNG of the size asked, one colour drawn from what it shows. */
    private static void sendImage(HttpExchange exchange, String width, String height, String subject) throws IOException {
        // Width and height are clamped to 1..2048, and a missing or unreadable size gives 1. The
        // image is one colour picked from the subject's hash, not map imagery.
        int w = Math.max(1, Math.min(2048, HotspotServerHandler.parseInt(width, 0)));
        int h = Math.max(1, Math.min(2048, HotspotServerHandler.parseInt(height, 0)));
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((String.valueOf(subject).hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        HotspotServerHandler.send(exchange, 200, "image/png", png.toByteArray());
    }
}
