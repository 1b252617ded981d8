/*
 * Runs the app's HttpClient against a JDK HttpServer on a free local port, created before each
 * test and stopped after it. The echo handler returns the method, query, body, content type, user
 * agent and cookie as text, so the tests read what was sent from the response body. Requests are
 * made with an HttpCallback and a latch, or with a five-argument call whose response is read at
 * once. The rest use an HttpResponseHandler, whose Result waits by idling the main looper. In the
 * first test, cookies carry over from one client to a later one.
 */
package za.velretro.com.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import za.velretro.com.q.http.ApacheRequestFactory;
import za.velretro.com.q.http.HttpResponseHandler;

/**
 * The HTTP client against a local server: GET and POST, redirects followed or handed on, and
 * error statuses and failed connections reaching onError.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
	private HttpServer server;
	/**
	 * Set only after the server starts, since port 0 lets the OS pick the port; the redirect
	 * handler reads it when a request arrives.
	 */
	private String base;

	/** Answers "METHOD query body content-type user-agent cookie". */
	private static final HttpHandler ECHO = new HttpHandler() {
		@Override
		public void handle(HttpExchange exchange) throws IOException {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = exchange.getRequestBody();
			// Reads the body byte by byte to end of stream; an empty body gives an empty string,
			// which is why a bodiless GET echo holds two spaces in a row.
			for (int b; (b = in.read()) >= 0;) {
				body.write(b);
			}
			// Every echo reply sets the session cookie, which the first test later expects a new
			// client to send back.
			exchange.getResponseHeaders().add("Set-Cookie", "session=s1; Path=/");
			// A missing query or header prints as null; e.g. a GET with query a=1, no body and no
			// cookie gives "GET a=1  null AgentX null".
			reply(exchange, 200, exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery() + " "
					+ body + " " + exchange.getRequestHeaders().getFirst("Content-Type") + " "
					+ exchange.getRequestHeaders().getFirst("User-Agent") + " "
					+ exchange.getRequestHeaders().getFirst("Cookie"));
		}
	};

	private static void reply(HttpExchange exchange, int status, String text) throws IOException {
		byte[] bytes = text.getBytes("UTF-8");
		// The exact byte length is given, so the reply has a fixed length rather than a chunked
		// body.
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	@Before
	public void startServer() throws IOException {
		// Port 0 asks the OS for a free port, and a backlog of 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", ECHO);
		server.createContext("/redirect", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// Points to the echo page with a from=redirect query, so a followed redirect shows
				// in the echoed query.
				exchange.getResponseHeaders().add("Location", base + "/echo?from=redirect");
				reply(exchange, 302, "moved");
			}
		});
		server.createContext("/missing", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				reply(exchange, 404, "no such page");
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		// Stops with a zero-second wait for open exchanges.
		server.stop(0);
	}

	/** Collects the one result a request hands to its HttpResponseHandler. */
	private static final class Result extends HttpResponseHandler {
		/**
		 * Each field holds the response from its callback; await ends as soon as either one is
		 * set.
		 */
		za.velretro.com.q.http.HttpResponse success;
		za.velretro.com.q.http.HttpResponse error;

		@Override
		public void onSuccess(za.velretro.com.q.http.HttpResponse response) {
			success = response;
		}

		@Override
		public void onError(za.velretro.com.q.http.HttpResponse response) {
			error = response;
		}

		/**
		 * Polls up to 500 times at 10 ms, about five seconds, idling the main looper so callbacks
		 * posted to it can run; on timeout both fields stay null.
		 */
		void await() throws InterruptedException {
			for (int i = 0; i < 500 && success == null && error == null; i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
	}

	@Test
	public void getSendsQueryAndCookiesAndCallsBackWithRequestId() throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		// One-element arrays let the anonymous callback store the response for the test to read
		// after the latch.
		final HttpResponse[] seen = new HttpResponse[1];
		final HttpClient[] client = new HttpClient[1];
		client[0] = new HttpClient(new HttpCallback() {
			@Override
			public void httpInterfaceCallback(HttpResponse response) {
				seen[0] = response;
				done.countDown();
			}
		}, "AgentX");
		// Clearing cookies makes this request's echoed cookie null, so the cookie the second
		// client sends must come from this reply.
		client[0].clearCookies();
		// Method 0 gives a GET here, with a=1 as its query and 7 as the request id handed back in
		// the callback.
		client[0].sendHttpRequest(base + "/echo", 0, "a=1", 7);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertEquals(7, seen[0].getRequestId());
		assertEquals(200, client[0].getStatusCode());
		// Two spaces because the body is empty, and the cookie is null because the store was
		// cleared.
		assertEquals("GET a=1  null AgentX null", client[0].getResponseData());
		assertEquals("session=s1; Path=/", client[0].getResponseHeader("set-cookie"));

		// A later client sends the cookie the first one received.
		HttpClient second = new HttpClient(null, "AgentX");
		// A new client sends the cookie set in the first reply, so cookies outlive a single
		// client.
		assertTrue(second.sendHttpRequest(base + "/echo", 0, null, true, 5));
		assertTrue(second.getResponseData().endsWith(" session=s1"));
	}

	@Test
	public void postSendsBodyWithContentTypeAndWaitsWhenRedirectsAreDisabled() {
		HttpClient client = new HttpClient(null, "AgentX");
		client.setContentType("text/xml");
		// Method 1 gives a POST; the body and content type come back in the echo, and the query is
		// null.
		assertTrue(client.sendHttpRequest(base + "/echo", 1, "<r/>", true, 5));
		assertEquals(200, client.getStatusCode());
		assertTrue(client.getResponseData().startsWith("POST null <r/> text/xml AgentX"));
	}

	@Test
	public void redirectIsFollowedOnlyWhenAsked() throws Exception {
		HttpClient follow = new ApacheRequestFactory().getApacheInstance("AgentX");
		// Both flags are set on this client only; the second client keeps the factory defaults and
		// gets the 302 itself.
		follow.setFollowHttpRedirects(true);
		follow.setAllowHtmlRedirect(true);
		Result followed = new Result();
		follow.sendHttpRequest(base + "/redirect", 0, null, followed);
		followed.await();
		assertEquals(200, followed.success.getResponseCode());
		assertTrue(followed.success.getResponseBody().startsWith("GET from=redirect"));
		// The target URI is the redirect's destination, not the URL requested.
		assertEquals(base + "/echo?from=redirect", followed.success.getTargetUri());

		HttpClient stay = new ApacheRequestFactory().getApacheInstance("AgentX");
		Result handedOn = new Result();
		stay.sendHttpRequest(base + "/redirect", 0, null, handedOn);
		handedOn.await();
		assertEquals(302, handedOn.success.getResponseCode());
		assertEquals("moved", handedOn.success.getResponseBody());
		// Header names map to lists of values; the first Location entry is the redirect target.
		List location = (List) handedOn.success.getHeaderFields().get("Location");
		assertEquals(base + "/echo?from=redirect", location.get(0));
	}

	@Test
	public void errorStatusAndRefusedConnectionGoToOnError() throws Exception {
		HttpClient client = new ApacheRequestFactory().getApacheInstance("AgentX");
		Result missing = new Result();
		client.sendHttpRequest(base + "/missing", 0, null, missing);
		missing.await();
		// A 404 still reaches onError with its status, its body and a throwable.
		assertEquals(404, missing.error.getResponseCode());
		assertEquals("no such page", missing.error.getResponseBody());
		assertNotNull(missing.error.getThrowable());

		// Binding port 0 and then closing it leaves a port with no listener, so the connection is
		// refused.
		ServerSocket closed = new ServerSocket(0);
		int port = closed.getLocalPort();
		closed.close();
		Result refused = new Result();
		client.sendHttpRequest("http://127.0.0.1:" + port + "/", 0, null, refused);
		refused.await();
		// A failed connection reports -1 both to the handler and on the client, along with a
		// non-empty exception message.
		assertEquals(-1, refused.error.getResponseCode());
		assertEquals(-1, client.getStatusCode());
		assertFalse(client.getExceptionMessage().isEmpty());
	}
}
