package stubserver;

/*
 * Stand-in for the hotspot-finder server (base path /hsf/): nearby and sampled search over
 * HotspotDirectory (distance from the point asked, radius, site types, name pattern, limit), the
 * Google map key, the offline database (a zip holding offlineData-All.db3, an SQLite file with the
 * Hotspots table, built from the same list; resumable with Range, X-Md5-Sum header) and the
 * hotspot problem report upload. Every call needs the app's api_key. A test can take the server
 * down (every call answers 503) and bring it back.
 */

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class HotspotServerHandler implements HttpHandler {
    public static final String PATH = "/hsf/";
    /** The key the app sends (its R.string.default_hotspot_api_key). */
    static final String API_KEY = "hsf-android-velretro";
    static final String DUMP_ENTRY = "offlineData-All.db3";

    private static final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
    private static byte[] dump;
    private static volatile boolean down;

    /** Takes the server down (true) or brings it back (false). */
    public static void setDown(boolean down) {
        HotspotServerHandler.down = down;
    }

    /** The hotspot reports received so far, in order. */
    public static List<String> receivedReports() {
        return new ArrayList<String>(reports);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (down) {
            send(exchange, 503, "text/plain", "Service Unavailable");
            return;
        }
        String call = exchange.getRequestURI().getPath().substring(PATH.length());
        Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            params.putAll(query(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        }
        if (!API_KEY.equals(params.get("api_key"))) {
            send(exchange, 403, "text/plain", "invalid api_key");
            return;
        }
        switch (call) {
            case "v2/getnearbyhotspots":
            case "getsampledhotspots":
                String found;
                try {
                    found = search(params, call.startsWith("v2/") ? 100 : parseInt(params.get("sample_percentage"), 100));
                } catch (NumberFormatException | NullPointerException e) {
                    send(exchange, 400, "text/plain", "lat, lng and miles must be numbers");
                    return;
                }
                sendJson(exchange, found);
                break;
            case "getmapkey":
                if (!"google".equals(params.get("maptype"))) {
                    send(exchange, 400, "text/plain", "unknown maptype");
                    return;
                }
                JSONObject key = new JSONObject();
                key.put("MapKey", GoogleApisHandler.MAP_KEY);
                sendJson(exchange, key.toJSONString());
                break;
            case "v2/sqlt3dumpbycountry":
                sendDump(exchange, params.get("country"));
                break;
            case "submituserhotspotreport":
                String report = params.get("userhotspotreport");
                if (!"POST".equals(exchange.getRequestMethod()) || report == null || report.isEmpty()) {
                    send(exchange, 400, "text/plain", "Rejected");
                    return;
                }
                reports.add(report);
                send(exchange, 200, "text/plain", "Received report " + reports.size());
                break;
            default:
                send(exchange, 404, "text/plain", "unknown call " + call);
        }
    }

    /** Sites near lat/lng within miles, filtered by sitetype and regex, every n-th for a sample. */
    private static String search(Map<String, String> params, int samplePercentage) {
        double lat = Double.parseDouble(params.get("lat"));
        double lng = Double.parseDouble(params.get("lng"));
        double miles = Double.parseDouble(params.get("miles"));
        int limit = parseInt(params.get("limit"), Integer.MAX_VALUE);
        List<String> types = new ArrayList<String>();
        for (String type : params.getOrDefault("sitetype", "").split(",")) {
            if (!type.isEmpty()) {
                types.add(type);
            }
        }
        Pattern pattern = null;
        if (params.get("regex") != null) {
            try {
                pattern = Pattern.compile(params.get("regex"), Pattern.CASE_INSENSITIVE);
            } catch (PatternSyntaxException e) {
                pattern = Pattern.compile(Pattern.quote(params.get("regex")), Pattern.CASE_INSENSITIVE);
            }
        }
        int step = Math.max(1, Math.round(100f / Math.max(1, Math.min(100, samplePercentage))));
        JSONArray result = new JSONArray();
        int index = 0;
        for (HotspotDirectory.Site site : HotspotDirectory.near(lat, lng, miles)) {
            if ((types.isEmpty() || types.contains(site.siteType))
                    && (pattern == null || pattern.matcher(site.siteName).find()) && index++ % step == 0
                    && result.size() < limit) {
                result.add(toJson(site));
            }
        }
        return result.toJSONString();
    }

    private static JSONObject toJson(HotspotDirectory.Site site) {
        JSONObject o = new JSONObject();
        o.put("SSID", site.ssid);
        o.put("Latitude", site.latitude);
        o.put("Longitude", site.longitude);
        o.put("SiteAddress", site.address);
        o.put("SiteName", site.siteName);
        o.put("City", site.city.name);
        o.put("Region", site.city.region);
        o.put("ProviderName", "Velretro");
        o.put("Country", site.city.country);
        o.put("State", site.city.state);
        o.put("SiteType", site.siteType);
        o.put("distance", site.distanceMiles);
        o.put("PopID", site.uid);
        o.put("UID", site.uid);
        o.put("MapSearchName", site.siteName);
        o.put("MediaAccessType", site.mediaAccessType);
        return o;
    }

    /** The whole list for country=All, else that country's sites; Range: bytes=N- resumes. */
    private static void sendDump(HttpExchange exchange, String country) throws IOException {
        if (!"All".equals(country)) {
            send(exchange, 404, "text/plain", "no dump for " + country);
            return;
        }
        byte[] zip = dump();
        exchange.getResponseHeaders().add("X-Md5-Sum", md5(zip));
        exchange.getResponseHeaders().add("Content-Type", "application/zip");
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = 0;
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            from = Integer.parseInt(range.substring(6, range.length() - 1));
        }
        if (from >= zip.length) {
            exchange.getResponseHeaders().add("Content-Range", "bytes */" + zip.length);
            exchange.sendResponseHeaders(416, -1);
            exchange.close();
            return;
        }
        if (from > 0) {
            exchange.getResponseHeaders().add("Content-Range",
                    "bytes " + from + "-" + (zip.length - 1) + "/" + zip.length);
        }
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, zip.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(zip, from, zip.length - from);
        }
    }

    /** Built once: the Hotspots table as the app's offline database reads it, zipped. */
    private static synchronized byte[] dump() throws IOException {
        if (dump == null) {
            File file = File.createTempFile("hotspots", ".db3");
            file.delete();
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
            try {
                db.execSQL("CREATE TABLE Hotspots (SSID TEXT, SiteName TEXT, Latitude REAL, Longitude REAL, "
                        + "SiteAddress TEXT, City TEXT, State TEXT, Country TEXT, SiteType TEXT, "
                        + "MediaAccessType TEXT, MapSearchName TEXT)");
                db.beginTransaction();
                for (HotspotDirectory.Site site : HotspotDirectory.SITES) {
                    ContentValues row = new ContentValues();
                    row.put("SSID", site.ssid);
                    row.put("SiteName", site.siteName);
                    row.put("Latitude", site.latitude);
                    row.put("Longitude", site.longitude);
                    row.put("SiteAddress", site.address);
                    row.put("City", site.city.name);
                    row.put("State", site.city.state);
                    row.put("Country", site.city.country);
                    row.put("SiteType", site.siteType);
                    row.put("MediaAccessType", site.mediaAccessType);
                    row.put("MapSearchName", site.siteName);
                    db.insert("Hotspots", null, row);
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                db.setVersion(2);
            } finally {
                db.close();
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry(DUMP_ENTRY));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
            file.delete();
            dump = bytes.toByteArray();
        }
        return dump;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    static byte[] readAll(InputStream in) throws IOException {
        try (InputStream body = in) {
            return body.readAllBytes();
        }
    }

    static int parseInt(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Gzipped when the client asks for it. */
    static void sendJson(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        String accepted = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (accepted != null && accepted.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write(body);
            }
            exchange.getResponseHeaders().add("Content-Encoding", "gzip");
            body = zipped.toByteArray();
        }
        send(exchange, 200, "application/json; charset=utf-8", body);
    }

    static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        send(exchange, status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
