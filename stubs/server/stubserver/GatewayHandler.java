/*
 * Acts as a smart-client hotspot gateway for the app's tests. Unlike a real gateway, which checks
 * credentials against its own accounts and keeps a session for each client, it accepts one fixed
 * account and keeps its login, captcha and logoff state per variant, shared by every client that
 * asks.
 */
package stubserver;

/*
 * Stand-in for a hotspot gateway (captive portal) that speaks the smart-client XML the app's
 * authenticators read (a WISPAccessGatewayParam block in the page), at /gateway/<variant>/...:
 *   gis  - 302, meta refresh and proxy reply (110) before the login page (100/0); HTTPS login POST
 *          answered "pending" (120/201), then the results URL answers 140/50; logoff answers 150.
 *   cg   - a captcha before the credentials (200/201 with PreLogin URLs; results 201/201 or 201/50).
 *   gc   - a captcha after the credentials (120/201 with the captcha as RedirectionURL; results
 *          140/201 until solved, 140/100 after a wrong answer, then 140/50).
 *   fhis - a plain web form (terms page) that lets the client on when it is submitted;
 *          fhis-email the same form with an e-mail address to type in, which lets on only a
 *          client that filled it in.
 * Only the account TEST_USER / TEST_PASSWORD gets on (others get 120/100). The captcha page asks
 * for the sum of two numbers. The HTTPS login is served by StubServer's HTTPS server (port 443),
 * whose self-signed certificate, the build's, the tests' JVM trusts. A start URL answers
 * ONLINE_TEXT once the client is logged on.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class GatewayHandler implements HttpHandler {
    public static final String TEST_USER = "gateway-tester@velretro.example";
    public static final String TEST_PASSWORD = "Open-Sesame-7";
    public static final String ONLINE_TEXT = "You are on the Internet";

    /** The gateway on StubServer's HTTPS server. */
    private static final String HTTPS = "https://127.0.0.1/gateway/";
    /** host:port of the plain server, which the pages of the HTTPS server link back to. */
    private static String plainHost;

    /** Variants whose client is logged on; variants whose captcha was solved; pending logins. */
    private static final Set<String> online = new HashSet<>();
    private static final Set<String> captchaSolved = new HashSet<>();
    private static final Set<String> loginPending = new HashSet<>();
    private static final Map<String, Integer> wrongAnswers = new HashMap<>();
    private static int captchaCounter;

    /** Whether the gateway of the page at this URL (/gateway/<variant>/...) has let the client on. */
    public static synchronized boolean letOn(String pageUrl) {
        String[] parts = java.net.URI.create(pageUrl).getPath().split("/");
        return parts.length > 2 && online.contains(parts[2]);
    }

    /** Forgets every session, as a gateway restart would. */
    public static synchronized void reset() {
        online.clear();
        captchaSolved.clear();
        loginPending.clear();
        wrongAnswers.clear();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            synchronized (GatewayHandler.class) {
                route(exchange);
            }
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        // "", "gateway", variant, page
        if (!"https".equals(scheme(exchange))) {
            plainHost = host(exchange);
        }
        if (parts.length == 3 && parts[2].equals("logoff")) {
            logoff(exchange);
            return;
        }
        if (parts.length != 4) {
            send(exchange, 404, "no such page");
            return;
        }
        String variant = parts[2];
        String page = parts[3];
        String http = "http://" + plainHost + "/gateway/" + variant + "/";
        switch (page) {
            case "start":
                start(exchange, variant, http);
                break;
            case "hop":
                send(exchange, 200, "<html><head><meta http-equiv=\"refresh\" content=\"0; url=" + http
                        + "proxy\"></head><body>Connecting...</body></html>");
                break;
            case "proxy":
                send(exchange, 200, page(tags("Proxy", "MessageType", "110", "ResponseCode", "200",
                        "Delay", "0", "NextURL", http + "portal")));
                break;
            case "portal":
                send(exchange, 200, page(tags("Redirect", "AccessProcedure", "1.0", "AccessLocation", "velretro-test-1",
                        "LocationName", "Velretro stand-in hotspot", "LoginURL", HTTPS + variant + "/login",
                        "AbortLoginURL", http + "abort", "MessageType", "100", "ResponseCode", "0")));
                break;
            case "login":
                login(exchange, variant, http);
                break;
            case "results":
                results(exchange, variant, http);
                break;
            case "captcha":
                captcha(exchange, variant);
                break;
            case "captcha-result":
                captchaResult(exchange, variant, http);
                break;
            case "accept":
                accept(exchange, variant, http);
                break;
            case "welcome":
                send(exchange, 200, "<html><body>Welcome. " + ONLINE_TEXT + "</body></html>");
                break;
            default:
                send(exchange, 404, "no such page");
        }
    }

    private void start(HttpExchange exchange, String variant, String http) throws IOException {
        if (online.contains(variant)) {
            send(exchange, 200, "<html><body>" + ONLINE_TEXT + "</body></html>");
        } else if (variant.startsWith("fhis")) {
            send(exchange, 200, "<html><head><title>Terms</title></head><body>"
                    + "<h1>Welcome to the stand-in hotspot</h1><p>Accept the terms to go on.</p>"
                    + "<form id=\"terms\" action=\"accept\" method=\"post\">"
                    + "<input type=\"hidden\" name=\"terms\" value=\"accepted\">"
                    + (variant.equals("fhis-email") ? "E-mail <input type=\"text\" name=\"email\">" : "")
                    + "<input type=\"submit\" name=\"go\" value=\"Go\"></form></body></html>");
        } else if (variant.equals("cg") && !captchaSolved.contains(variant)) {
            send(exchange, 200, page(tags("Redirect", "MessageType", "200", "ResponseCode", "201",
                    "PreLoginURL", http + "captcha", "PreLoginResultsURL", http + "captcha-result",
                    "PreLoginRetryLimit", "3", "PreLoginRetryCount", "0")));
        } else {
            exchange.getResponseHeaders().add("Location", http + "hop");
            send(exchange, 302, "");
        }
    }

    private void login(HttpExchange exchange, String variant, String http) throws IOException {
        Map<String, String> form = form(exchange);
        if (!exchange.getRequestMethod().equals("POST") || !"https".equals(scheme(exchange))) {
            send(exchange, 405, "login takes an HTTPS POST");
            return;
        }
        // A real gateway checks the name and password against its accounts; here any pair but
        // TEST_USER and TEST_PASSWORD gets 120/100.
        if (!TEST_USER.equals(form.get("UserName")) || !TEST_PASSWORD.equals(form.get("Password"))) {
            send(exchange, 200, page(tags("AuthenticationReply", "MessageType", "120", "ResponseCode", "100",
                    "ReplyMessage", "Invalid user name or password")));
            return;
        }
        String results = HTTPS + variant + "/results";
        if (variant.equals("gc")) {
            loginPending.add(variant);
            send(exchange, 200, page(tags("AuthenticationReply", "MessageType", "120", "ResponseCode", "201",
                    "Delay", "0", "RedirectionURL", http + "captcha", "LoginResultsURL", results)));
        } else if (variant.equals("gis")) {
            loginPending.add(variant);
            send(exchange, 200, page(tags("AuthenticationReply", "MessageType", "120", "ResponseCode", "201",
                    "Delay", "0", "LoginResultsURL", results)));
        } else {
            send(exchange, 200, loggedOn(variant, http));
        }
    }

    private void results(HttpExchange exchange, String variant, String http) throws IOException {
        if (!loginPending.contains(variant) && !online.contains(variant)) {
            send(exchange, 200, page(tags("AuthenticationPollReply", "MessageType", "140", "ResponseCode", "255")));
        } else if (variant.equals("gc") && !captchaSolved.contains(variant)) {
            String code = wrongAnswers.containsKey(variant) ? "100" : "201";
            send(exchange, 200, page(tags("AuthenticationPollReply", "MessageType", "140", "ResponseCode", code,
                    "Delay", "1")));
        } else {
            send(exchange, 200, loggedOn(variant, http));
        }
    }

    private String loggedOn(String variant, String http) {
        loginPending.remove(variant);
        online.add(variant);
        return page(tags("AuthenticationPollReply", "MessageType", "140", "ResponseCode", "50",
                "LogoffURL", http.substring(0, http.length() - variant.length() - 1) + "logoff?v=" + variant,
                "RedirectionURL", http + "welcome"));
    }

    /** The captcha: GET shows a sum to work out, POST checks the answer against it. */
    private void captcha(HttpExchange exchange, String variant) throws IOException {
        if (exchange.getRequestMethod().equals("POST")) {
            Map<String, String> form = form(exchange);
            String expected = String.valueOf(captchaA() + captchaB());
            if (expected.equals(form.get("answer"))) {
                captchaSolved.add(variant);
                wrongAnswers.remove(variant);
                send(exchange, 200, "<html><body>Thank you.</body></html>");
            } else {
                wrongAnswers.merge(variant, 1, Integer::sum);
                captchaCounter++;
                send(exchange, 200, "<html><body>Wrong answer, try again.</body></html>");
            }
            return;
        }
        send(exchange, 200, "<html><body><form method=\"post\" action=\"captcha\">"
                + "<label>What is " + captchaA() + " plus " + captchaB() + "?</label>"
                + "<input name=\"answer\"><input type=\"submit\" value=\"Send\"></form></body></html>");
    }

    /**
     * The captcha numbers follow one counter shared by all variants and clients rather than a
     * per-session challenge, and each wrong answer moves it on: counter 0 asks 3 plus 11, and
     * after one wrong answer, 4 plus 12.
     */
    private static int captchaA() {
        return 3 + captchaCounter % 7;
    }

    private static int captchaB() {
        return 11 + captchaCounter % 5;
    }

    private void captchaResult(HttpExchange exchange, String variant, String http) throws IOException {
        String code = captchaSolved.contains(variant) ? "50" : "201";
        int wrong = wrongAnswers.getOrDefault(variant, 0);
        send(exchange, 200, page(tags("AuthenticationPollReply", "MessageType", "201", "ResponseCode", code,
                "PreLoginRetryCount", String.valueOf(wrong), "PreLoginResultsURL", http + "captcha-result")));
    }

    /** The FHIS terms form: submitting it with the terms accepted (and an address given) lets the client on. */
    private void accept(HttpExchange exchange, String variant, String http) throws IOException {
        Map<String, String> form = form(exchange);
        if ("accepted".equals(form.get("terms")) && (!variant.equals("fhis-email") || form.getOrDefault("email", "").contains("@"))) {
            online.add(variant);
            exchange.getResponseHeaders().add("Location", http + "welcome");
            send(exchange, 302, "");
        } else {
            send(exchange, 200, "<html><body>Please accept the terms.</body></html>");
        }
    }

    /**
     * Logoff takes the variant from the v= query rather than from the client's session, so one
     * logoff ends that variant for every client. A missing or unknown variant answers 255.
     */
    private void logoff(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String variant = query != null && query.startsWith("v=") ? query.substring(2) : "";
        boolean wasOnline = online.remove(variant);
        captchaSolved.remove(variant);
        send(exchange, 200, page(tags("LogoffReply", "MessageType", "130", "ResponseCode", wasOnline ? "150" : "255")));
    }

    private static String tags(String message, String... pairs) {
        StringBuilder xml = new StringBuilder("<" + message + ">");
        for (int i = 0; i < pairs.length; i += 2) {
            xml.append('<').append(pairs[i]).append('>').append(pairs[i + 1].replace("&", "&amp;"))
                    .append("</").append(pairs[i]).append('>');
        }
        return xml.append("</").append(message).append('>').toString();
    }

    private static String page(String message) {
        return "<html><head><title>Hotspot</title></head><body>Hotspot login<!--\n"
                + "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<WISPAccessGatewayParam>" + message
                + "</WISPAccessGatewayParam>\n--></body></html>";
    }

    private static String host(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return host != null ? host : "127.0.0.1:" + exchange.getLocalAddress().getPort();
    }

    private static String scheme(HttpExchange exchange) {
        return exchange instanceof com.sun.net.httpserver.HttpsExchange ? "https" : "http";
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(body);
        String text = body.toString(StandardCharsets.UTF_8);
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            text = text.isEmpty() ? query : text + "&" + query;
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
