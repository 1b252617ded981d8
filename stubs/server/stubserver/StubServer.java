package stubserver;

/*
 * Stand-in for the app's outside servers: ONE small local HTTP server on this machine (127.0.0.1),
 * one handler per server, each at its own path. Tests and the README's start command launch it;
 * the app is pointed at it through its own settings. Every handler computes its answer from the
 * request it gets.
 */

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;

public final class StubServer {
    private static StubServer running;

    private final HttpServer server;
    private final Runnable stopper;

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        stopper = () -> server.stop(0);
        for (Map.Entry<String, HttpHandler> e : handlers().entrySet()) {
            server.createContext(e.getKey(), e.getValue());
        }
        // Several threads, so a handler can ask another one (the activation page asks the profile server).
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task);
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    /** One entry a server stood in for: its path on this machine and its handler. */
    static Map<String, HttpHandler> handlers() {
        Map<String, HttpHandler> h = new LinkedHashMap<>();
        h.put(ProfileServerHandler.PATH, new ProfileServerHandler());
        h.put(ActivationPageHandler.PATH, new ActivationPageHandler());
        h.put(AmIOnHandler.PATH, new AmIOnHandler());
        h.put("/gateway", new GatewayHandler());
        h.put("/sqm", new SqmCollectorHandler());
        h.put("/speedtest", new SpeedTestHandler());
        h.put(HotspotServerHandler.PATH, new HotspotServerHandler());
        h.put(GoogleApisHandler.PATH, new GoogleApisHandler());
        h.put(GcmHandler.PATH, new GcmHandler());
        return h;
    }

    /** Starts the server once, on the port the app's settings name (8080, or -Dstubserver.port), and returns it. */
    public static synchronized StubServer start() throws IOException {
        // Each Robolectric sandbox loads its own copy of this class; the JVM-wide properties hand
        // over the stopper of the server another copy started, so this copy can take the port.
        Object current = System.getProperties().get(StubServer.class.getName());
        if (running == null || current != running.stopper) {
            if (current instanceof Runnable) {
                ((Runnable) current).run();
            }
            running = new StubServer(Integer.getInteger("stubserver.port", 8080));
            System.getProperties().put(StubServer.class.getName(), running.stopper);
        }
        return running;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:PORT */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public static void main(String[] args) throws Exception {
        StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in server at " + s.baseUrl());
    }
}
