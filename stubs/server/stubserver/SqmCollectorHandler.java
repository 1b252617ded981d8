package stubserver;

/*
 * Stand-in for the SQM collector that takes the app's connection, client, quality, FHIS and
 * false-positive records (POST text/xml). A body that is well-formed XML is taken (200, answering
 * how many bytes it received) and kept in received(); anything else is refused (400).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

public final class SqmCollectorHandler implements HttpHandler {

    private static final List<String> received = new ArrayList<>();

    /** The records taken so far, oldest first. */
    public static synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        int status;
        String answer;
        if (!"POST".equals(exchange.getRequestMethod()) || !isXml(body)) {
            status = 400;
            answer = "not an SQM record";
        } else {
            synchronized (SqmCollectorHandler.class) {
                received.add(new String(body, StandardCharsets.UTF_8));
            }
            status = 200;
            answer = "received " + body.length + " bytes";
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static boolean isXml(byte[] body) {
        try {
            DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
