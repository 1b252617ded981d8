package stubserver;

/*
 * Stand-in for the speed-test servers: GET answers with as many bytes as its "size" query
 * parameter asks (none: an empty answer, which the latency probes use); POST reads the upload and
 * answers how many bytes it received.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public final class SpeedTestHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if ("POST".equals(exchange.getRequestMethod())) {
            long count = 0;
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[16384];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    count += n;
                }
            }
            byte[] out = ("received " + count + " bytes").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
            return;
        }
        exchange.getRequestBody().close();
        long size = sizeAsked(exchange.getRequestURI().getRawQuery());
        exchange.sendResponseHeaders(200, size == 0 ? -1 : size);
        try (OutputStream os = exchange.getResponseBody()) {
            byte[] buffer = new byte[16384];
            for (long left = size; left > 0; left -= buffer.length) {
                os.write(buffer, 0, (int) Math.min(buffer.length, left));
            }
        }
    }

    private static long sizeAsked(String query) {
        if (query != null) {
            for (String part : query.split("&")) {
                if (part.startsWith("size=")) {
                    try {
                        return Math.max(0, Long.parseLong(part.substring(5)));
                    } catch (NumberFormatException e) {
                        return 0;
                    }
                }
            }
        }
        return 0;
    }
}
