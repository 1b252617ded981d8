/*
 * Receives the HTTP reply to the dialer id request made by ApplicationPrefs.requestClientId. On
 * HTTP 200, while still retrieving, it posts the response body to the main thread through
 * MessageRelay. Any other status resets the shared state to INIT, so that a later request may run
 * again.
 */
package za.velretro.com.config;

import android.os.Bundle;
import android.os.Message;

import java.net.HttpURLConnection;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.http.HttpCallback;
import za.velretro.com.http.HttpClient;
import za.velretro.com.http.HttpResponse;

final class ClientIdCallback implements HttpCallback {
	final ApplicationPrefs prefs;
  HttpClient httpClient = null;

	public ClientIdCallback(ApplicationPrefs prefs, String userAgent) {
		this.prefs = prefs;
		httpClient = new HttpClient(this, userAgent);
	}

	public final HttpClient getHttpClient() {
		return httpClient;
	}

	@Override
	public final void httpInterfaceCallback(HttpResponse mRpri) {
		synchronized (this) {
			HttpClient httpClient = this.httpClient;
			int responseCode = httpClient.getStatusCode();

			AppLogger.i("OM.ApplicationPrefs", "received response code: " + responseCode);

			switch (responseCode) {
			case HttpURLConnection.HTTP_OK:

				// A 200 reply after the state has left RETRIEVING_CLIENT_ID is dropped.
				if (ApplicationPrefs.clientIdState == ClientIdState.RETRIEVING_CLIENT_ID) {
					String dialerData = httpClient.getResponseData();

					Message uiMessage = new Message();
					// Sent with what 2 and the body under "dialer_data_key"; sendPing uses what 1.
					uiMessage.what = 2;
					Bundle bundle = new Bundle();
					bundle.putString("dialer_data_key", dialerData);
					uiMessage.setData(bundle);

					// Makes sure the relay exists before its static send is used.
					ApplicationPrefs.getRelay(prefs.context);
					MessageRelay.sendMessage(uiMessage);
				}
				break;
			default:
				ApplicationPrefs.clientIdState = ClientIdState.INIT;
				break;
			}

		}
	}

	public final void sendHttpRequest(String url, int method, String data) {
		httpClient.sendHttpRequest(url, method, data);
	}
}
