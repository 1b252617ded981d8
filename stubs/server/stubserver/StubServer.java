package stubserver;

/*
 * Stand-in for the app's outside servers: ONE small local HTTP server on this machine (127.0.0.1),
 * one handler per server, each at its own path. Tests and the README's start command launch it;
 * the app is pointed at it through its own settings, and at Google's API hosts (which it names)
 * through the hosts file of the tests' JVM. Every handler computes its answer from the request it
 * gets.
 */

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import javax.net.ssl.SSLContext;

public final class StubServer {
    private static StubServer running;

    private final HttpServer server;
    private final Runnable stopper;

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Also the ports of Google's API hosts, which the tests' JVM finds on this machine
        // (jdk.net.hosts.file): HTTP, and HTTPS with the JVM's key store (the build's certificate).
        HttpsServer tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        try {
            tls.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        List<HttpServer> servers = List.of(server, HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0), tls);
        stopper = () -> servers.forEach(s -> s.stop(0));
        // Several threads, so a handler can ask another one (the activation page asks the profile server).
        Executor executor = java.util.concurrent.Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task);
            thread.setDaemon(true);
            return thread;
        });
        Map<String, HttpHandler> handlers = handlers();
        for (HttpServer s : servers) {
            for (Map.Entry<String, HttpHandler> e : handlers.entrySet()) {
                s.createContext(e.getKey(), e.getValue());
            }
            s.setExecutor(executor);
            s.start();
        }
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
