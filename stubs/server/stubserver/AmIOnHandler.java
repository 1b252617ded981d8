package stubserver;

/*
 * Stand-in for the internet-check ("AmIOn") server: the URL the app fetches to learn whether it is
 * online. Online, it answers 200 with its page, which holds the text the app's AmIOn entry expects;
 * behind a captive portal (a test switches it there), every request is redirected (302) to the
 * portal's gateway with the URL that was asked for, as a hotspot gateway does, until that gateway
 * (GatewayHandler) has let the client on.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class AmIOnHandler implements HttpHandler {
    /** Path of the check URL on the stand-in server. */
    public static final String PATH = "/amion";

    /** The text the check page holds; the app's AmIOn entry expects it. */
    public static final String ONLINE_TEXT = "You are online";

    private static volatile String gatewayUrl;

    /** Puts the check behind a captive portal whose login page is gatewayUrl; null puts it online. */
    public static void setCaptivePortal(String gatewayUrl) {
        AmIOnHandler.gatewayUrl = gatewayUrl;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String gateway = gatewayUrl;
        if (gateway != null && !GatewayHandler.letOn(gateway)) {
            String host = exchange.getRequestHeaders().getFirst("Host");
            String asked = "http://" + host + exchange.getRequestURI();
            exchange.getResponseHeaders().add("Location",
                    gateway + (gateway.contains("?") ? "&" : "?") + "url="
                            + URLEncoder.encode(asked, StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
            return;
        }
        byte[] body = ("<html><body>" + ONLINE_TEXT + "</body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
