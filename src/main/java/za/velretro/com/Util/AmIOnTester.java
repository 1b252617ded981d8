package za.velretro.com.Util;

import android.content.Context;

import java.util.List;

import za.velretro.com.config.ConfigManager;
import za.velretro.com.http.HttpCallback;
import za.velretro.com.http.HttpClient;
import za.velretro.com.http.HttpResponse;

/**
 * Internet check outside the connection state machine: a GET to each configured AmIOn URL in turn
 * until one answers 200 with its expected text (CONNECTED); when none does, NOT_CONNECTED. The
 * result goes to the registered callback with the caller's test id.
 */
public class AmIOnTester {
	private static final String TAG = "OM.AmIOnTester";

	private AmIOnCallback callback;

	public void registerCallback(AmIOnCallback callback) {
		this.callback = callback;
	}

	public void unregistercallback() {
		this.callback = null;
	}

	public void testConnection(Context context, int testId) {
		List entries = ConfigManager.getInstance(context).getAmIOnList();
		new UrlTest(entries, testId).sendNext();
	}

	void onResult(AmIOnResult result, int testId) {
		AppLogger.info(TAG, "internet check ", testId, ": ", result);
		// Read once into a local, so an unregister call between the check and the call cannot
		// cause a null dereference.
		AmIOnCallback registered = callback;
		if (registered != null) {
			registered.onTestAmIOnCallback(result, testId);
		}
	}

	/** One run over the AmIOn list. */
	private final class UrlTest implements HttpCallback {
		private final List entries;
		private final int testId;
		private int index;
		private AmIOnEntry entry;
		private HttpClient client;

		UrlTest(List entries, int testId) {
			this.entries = entries;
			this.testId = testId;
		}

		/**
		 * A missing or empty list reports NOT_CONNECTED at once, before this method returns.
		 */
		void sendNext() {
			if (entries == null || index >= entries.size()) {
				onResult(AmIOnResult.NOT_CONNECTED, testId);
				return;
			}
			// The index moves on before the request, so a failed entry is never tried again in
			// this run.
			entry = (AmIOnEntry) entries.get(index++);
			// A new client for each entry; the callback reads the status and body from the one
			// just used.
			client = new HttpClient(this, entry.getUserAgent());
			client.sendHttpRequest(entry.getUrl(), 0, null, testId);
		}

		@Override
		public void httpInterfaceCallback(HttpResponse result) {
			String body = client.getResponseData();
			// Anything else, including another status or a missing body, goes on to the next
			// entry.
			if (client.getStatusCode() == 200 && body != null && body.contains(entry.getResponse())) {
				onResult(AmIOnResult.CONNECTED, testId);
			} else {
				sendNext();
			}
		}
	}
}
