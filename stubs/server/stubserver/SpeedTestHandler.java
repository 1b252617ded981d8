package stubserver;

/*
 * Stand-in for the speed-test servers: GET answers with as many bytes as its "size" query
 * parameter asks (none: an empty answer, which the latency probes use); POST reads the upload and
 * answers how many bytes it received. A "rate" query parameter (bytes per second) paces either
 * transfer to that rate, as a slower link would.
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
        String query = exchange.getRequestURI().getRawQuery();
        long rate = parameter(query, "rate=");
        long started = System.nanoTime();
        if ("POST".equals(exchange.getRequestMethod())) {
            long count = 0;
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[16384];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    count += n;
                    pace(started, count, rate);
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
        long size = parameter(query, "size=");
        exchange.sendResponseHeaders(200, size == 0 ? -1 : size);
        try (OutputStream os = exchange.getResponseBody()) {
            byte[] buffer = new byte[16384];
            for (long left = size; left > 0; left -= buffer.length) {
                int n = (int) Math.min(buffer.length, left);
                pace(started, size - left + n, rate);
                os.write(buffer, 0, n);
            }
        }
    }

    /** Waits until the bytes so far have taken as long as they would at the rate (0: no pacing). */
    private static void pace(long started, long bytes, long rate) throws IOException {
        long due = started + bytes * 1000000000L / Math.max(rate, 1) - System.nanoTime();
        if (rate > 0 && due > 0) {
            try {
                Thread.sleep(due / 1000000, (int) (due % 1000000));
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
    }

    private static long parameter(String query, String name) {
        if (query != null) {
            for (String part : query.split("&")) {
                if (part.startsWith(name)) {
                    try {
                        return Math.max(0, Long.parseLong(part.substring(name.length())));
                    } catch (NumberFormatException e) {
                        return 0;
                    }
                }
            }
        }
        return 0;
    }
}
