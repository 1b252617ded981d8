/*
 * Helps authenticator tests drive a login against the stub gateway. Before each test the stub
 * server is started, its gateway handler is reset, and a receiver subscribed to
 * OMAuthenticatorEvent queues every AuthNotification broadcast. After the test the receiver is
 * unsubscribed and the factory's authenticators are closed. Subclasses call probe on the start URL
 * to get the response handed to login, then call next for each notification. Both waits pump
 * Robolectric's main looper, because results are posted back to it.
 */
package za.velretro.com.auth;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Before;

import stubserver.GatewayHandler;
import stubserver.StubServer;
import za.velretro.com.Util.AmIOnEntry;
import za.velretro.com.Util.StoragePaths;
import za.velretro.com.bus.EventCenter;
import za.velretro.com.conn.AuthenticatorFactory;
import za.velretro.com.events.OMAuthenticatorEvent;
import za.velretro.com.q.http.ApacheRequestFactory;
import za.velretro.com.q.http.HttpResponse;
import za.velretro.com.q.http.HttpResponseHandler;

/**
 * Runs an authenticator against the stand-in gateway the way the connection engine does: an AmIOn
 * probe of the start URL, then login with its response, and collects the AuthNotifications the
 * authenticator broadcasts.
 */
public abstract class GatewayTestSupport {
    /**
     * Filled by the event receiver and drained by next, in broadcast order.
     */
    protected final LinkedBlockingQueue<AuthNotification> notifications = new LinkedBlockingQueue<AuthNotification>();
    protected String gateway;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The event travels as a parcelable extra keyed by the event class's name.
            OMAuthenticatorEvent event = intent.getParcelableExtra(OMAuthenticatorEvent.class.getName());
            notifications.add(event.getAuthNotification());
        }
    };

    @Before
    public void startGateway() throws Exception {
        gateway = StubServer.start().baseUrl() + "/gateway/";
        // The reset comes after the start so that state left by an earlier test does not carry
        // into this one.
        GatewayHandler.reset();
        EventCenter.getInstance().subscribe(OMAuthenticatorEvent.class, receiver);
    }

    @After
    public void closeAuthenticators() {
        EventCenter.getInstance().unsubscribe(receiver);
        AuthenticatorFactory.closeAuthenticators();
    }

    protected static ArrayList<AmIOnEntry> amIOnList(String url) {
        ArrayList<AmIOnEntry> list = new ArrayList<AmIOnEntry>();
        // Pairs the probe URL with the gateway's online text and the app tag, as the single AmIOn
        // entry handed to login.
        list.add(new AmIOnEntry(url, GatewayHandler.ONLINE_TEXT, StoragePaths.appTag));
        return list;
    }

    /** The AmIOn probe: GET of the URL through the app's HTTP client, without following redirects. */
    protected HttpResponse probe(String url) throws InterruptedException {
        final LinkedBlockingQueue<HttpResponse> result = new LinkedBlockingQueue<HttpResponse>();
        // Success and error callbacks feed the same queue, so an error status such as a redirect
        // still reaches the caller.
        new ApacheRequestFactory().getApacheInstance(StoragePaths.appTag).sendHttpRequest(url, 0, null,
                new HttpResponseHandler() {
                    @Override
                    public void onSuccess(HttpResponse response) {
                        result.add(response);
                    }

                    @Override
                    public void onError(HttpResponse response) {
                        result.add(response);
                    }
                });
        // Polls for up to 15 s, idling the main looper every 20 ms because the HTTP callback is
        // delivered through it. On timeout, poll returns null and the assertion fails.
        long deadline = System.currentTimeMillis() + 15000;
        while (result.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        HttpResponse response = result.poll();
        assertNotNull("no reply from " + url, response);
        return response;
    }

    /** The next notification the authenticator broadcast, waiting up to the given seconds. */
    protected AuthNotification next(int seconds) throws InterruptedException {
        // The long literal keeps seconds * 1000 from overflowing int.
        long deadline = System.currentTimeMillis() + seconds * 1000L;
        while (notifications.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        AuthNotification notification = notifications.poll();
        assertNotNull("no notification within " + seconds + " s", notification);
        return notification;
    }
}
