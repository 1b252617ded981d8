package stubserver;

/*
 * Stand-in for the profile / activation server. It keeps its own store of profiles (id, PIN,
 * current version, the user domain of its accounts, its event actions if any); the profile files are
 * the bundled profile's (src/main/config/profile) with the id and version of the stored profile
 * written into Profile.XML, its EventActions.XML, and the server's CA certificates in Custom/
 * (target/profile-ca.p12, made by the build: one valid, one expired); publish(id) raises a stored
 * profile's version, as its operator would. Paths under /profile/:
 *   POST login          profileid=<id>.V<version>&pin=<pin>  -> 200 + session cookie, 401 wrong PIN, 404 unknown id
 *   GET  update         ?id&profileid=<id>.V<version>&test   -> (needs the session cookie, else 403) UpdateResponse:
 *                                                               Profile and Directory when the asked version is older
 *                                                               than the stored one, else none
 *   GET  finder         ?targetplatform&targetclass&profileid -> UpdateResponse, resources only for a profile without PIN
 *   GET  resource/<id>/Profile.zip | Directory1.xml.zip      -> the zips of the stored profile
 *   POST activation     activation record                    -> 200
 *   GET  authorize      ?profileid&username=<user@domain>    -> authorizationResponse: Authorized when the domain is
 *                                                               the profile's, Authorized + switch to the profile
 *                                                               that owns the domain, else Rejected
 *   POST dialerid       profileid=<id>                       -> dialer_id=<number>
 *   GET  web/activate   ?profileid&pin                       -> the activation data the web page hands to the app
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ProfileServerHandler implements HttpHandler {
    public static final String PATH = "/profile/";

    /** Profiles the server knows: id -> {pin, version, user domain[, event actions]}. */
    private static final Map<String, String[]> PROFILES = new LinkedHashMap<>();

    static {
        PROFILES.put("100", new String[] { "", "2", "velretro.example" });
        PROFILES.put("200", new String[] { "4321", "1", "partner.example" });
        // A withdrawn profile: its event action deactivates the client once it is activated.
        PROFILES.put("300", new String[] { "8642", "1", "withdrawn.example", "<CustomEventActions><Events>"
                + "<Event name=\"OnActivation\"><Actions><Action name=\"Withdrawn\"><DeactivateAction/></Action></Actions></Event>"
                + "</Events></CustomEventActions>" });
    }

    /** Its operator publishes a new version of a stored profile. */
    public static void publish(String id) {
        String[] profile = PROFILES.get(id);
        profile[1] = String.valueOf(Integer.parseInt(profile[1]) + 1);
    }

    private static final Path PROFILE_FILES = Paths.get("src/main/config/profile");
    private static final AtomicInteger dialerIds = new AtomicInteger(10000);

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(PATH.length());
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        if (exchange.getRequestMethod().equals("POST")) {
            query.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + PATH;
        if (path.equals("login")) {
            String[] idVersion = splitVersion(query.get("profileid"));
            String[] profile = PROFILES.get(idVersion[0]);
            if (profile == null) {
                send(exchange, 404, "unknown profile");
            } else if (!profile[0].equals(orEmpty(query.get("pin")))) {
                send(exchange, 401, "wrong pin");
            } else {
                exchange.getResponseHeaders().add("Set-Cookie", "session=" + idVersion[0] + "; Path=/");
                send(exchange, 200, "ok");
            }
        } else if (path.equals("update") || path.equals("finder")) {
            String[] idVersion = splitVersion(query.get("profileid"));
            String[] profile = PROFILES.get(idVersion[0]);
            if (profile == null) {
                send(exchange, 404, "unknown profile");
                return;
            }
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            if (path.equals("update") && (cookie == null || !cookie.contains("session=" + idVersion[0]))) {
                send(exchange, 403, "not logged in");
                return;
            }
            boolean resources = path.equals("update")
                    ? Integer.parseInt(idVersion[1]) < Integer.parseInt(profile[1]) : profile[0].isEmpty();
            send(exchange, 200, updateResponse(base, idVersion[0], resources));
        } else if (path.startsWith("resource/")) {
            String[] parts = path.split("/");
            String[] profile = PROFILES.get(parts[1]);
            if (profile == null) {
                send(exchange, 404, "unknown profile");
            } else if (parts[2].equals("Profile.zip")) {
                sendBytes(exchange, profileZip(parts[1], profile));
            } else if (parts[2].equals("Directory1.xml.zip")) {
                sendBytes(exchange, zip(Map.of("Directory1.xml", Files.readAllBytes(PROFILE_FILES.resolve("Directory1.xml")))));
            } else {
                send(exchange, 404, "unknown resource");
            }
        } else if (path.equals("activation")) {
            send(exchange, 200, "ok");
        } else if (path.equals("authorize")) {
            send(exchange, 200, authorize(query.get("profileid"), orEmpty(query.get("username"))));
        } else if (path.equals("dialerid")) {
            send(exchange, PROFILES.containsKey(query.get("profileid")) ? 200 : 404, "dialer_id=" + dialerIds.incrementAndGet());
        } else if (path.equals("web/activate")) {
            String[] profile = PROFILES.get(query.get("profileid"));
            if (profile == null || !profile[0].equals(orEmpty(query.get("pin")))) {
                send(exchange, 401, "wrong profile id or pin");
            } else {
                send(exchange, 200, "<ActivationData><ProfileId>" + query.get("profileid") + "</ProfileId><Pin>"
                        + query.get("pin") + "</Pin><Username>user</Username><Domain>" + profile[2]
                        + "</Domain><JobData><![CDATA[" + updateResponse(base, query.get("profileid"), true)
                        + "]]></JobData></ActivationData>");
            }
        } else {
            send(exchange, 404, "not found");
        }
    }

    private static String authorize(String profileId, String username) {
        String domain = username.substring(username.indexOf('@') + 1);
        String[] profile = PROFILES.get(profileId);
        if (profile != null && profile[2].equals(domain)) {
            return "<authorizationResponse><result>Authorized</result></authorizationResponse>";
        }
        for (Map.Entry<String, String[]> other : PROFILES.entrySet()) {
            if (other.getValue()[2].equals(domain)) {
                return "<authorizationResponse><result>Authorized</result><action>switch</action><profile><profileId>"
                        + other.getKey() + "</profileId><pin>" + other.getValue()[0]
                        + "</pin></profile></authorizationResponse>";
            }
        }
        return "<authorizationResponse><result>Rejected</result><reason>unknown account</reason></authorizationResponse>";
    }

    private static String updateResponse(String base, String id, boolean resources) {
        StringBuilder xml = new StringBuilder("<UpdateResponse><Job>");
        if (resources) {
            xml.append("<Resource Name=\"Profile\" Compressed=\"true\"><URL>").append(base).append("resource/")
                    .append(id).append("/Profile.zip</URL></Resource>");
            xml.append("<Resource Name=\"Directory\" Compressed=\"true\"><URL>").append(base).append("resource/")
                    .append(id).append("/Directory1.xml.zip</URL></Resource>");
        }
        return xml.append("</Job></UpdateResponse>").toString();
    }

    /** The bundled profile's files with the stored id and version in Profile.XML, and its event actions. */
    private static byte[] profileZip(String id, String[] profile) throws IOException {
        String version = profile[1];
        Map<String, byte[]> files = new LinkedHashMap<>();
        try (Stream<Path> paths = Files.list(PROFILE_FILES)) {
            for (Path file : (Iterable<Path>) paths::iterator) {
                byte[] content = Files.readAllBytes(file);
                if (file.getFileName().toString().equals("Profile.XML")) {
                    content = new String(content, StandardCharsets.UTF_8)
                            .replaceFirst("<Profile id=\"[^\"]*\">", "<Profile id=\"" + id + "\">")
                            .replaceFirst("<Version>[^<]*</Version>", "<Version>" + version + "</Version>")
                            .getBytes(StandardCharsets.UTF_8);
                }
                files.put(file.getFileName().toString(), content);
            }
        }
        if (profile.length > 3) {
            files.put("EventActions.xml", profile[3].getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = Files.newInputStream(Paths.get("target/profile-ca.p12"))) {
            KeyStore certificates = KeyStore.getInstance("PKCS12");
            certificates.load(in, "changeit".toCharArray());
            for (String alias : Collections.list(certificates.aliases())) {
                files.put("Custom/" + alias + ".cer", certificates.getCertificate(alias).getEncoded());
            }
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        return zip(files);
    }

    private static byte[] zip(Map<String, byte[]> files) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(file.getKey()));
                zip.write(file.getValue());
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** "100.V2" -> {"100", "2"}; no version counts as 0. */
    private static String[] splitVersion(String profileId) {
        String value = orEmpty(profileId);
        int dot = value.lastIndexOf(".V");
        return dot < 0 ? new String[] { value, "0" } : new String[] { value.substring(0, dot), value.substring(dot + 2) };
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> values = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return values;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void sendBytes(HttpExchange exchange, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", "application/zip");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
