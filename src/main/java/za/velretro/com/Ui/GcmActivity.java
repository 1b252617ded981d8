/*
 * Displays a pushed message in a dialog and posts a JSON acknowledgement of its job id over HTTP
 * through GcmAckHttpCallback, which reports back via onAckSuccess or onAckFailure. A failure
 * subscribes one connectivity handler to the event center. The next ONLINE event unsubscribes that
 * handler and posts the acknowledgement again, so retries repeat until one succeeds or the
 * activity is destroyed. The connectivityHandler field is the shared state, and the activity's
 * monitor guards every change to it.
 */
package za.velretro.com.Ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import za.velretro.com.GCM.GcmJsonPayload;
import za.velretro.com.R;
import za.velretro.com.Util.AppConfig;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.bus.EventCenter;
import za.velretro.com.events.OMConnectivityEvent;
import za.velretro.com.state.ConnectionLevel;

/**
 * Shows a pushed message (extras "message" and "job", from the push notification) and
 * acknowledges its job to the push back end; when the acknowledgement fails it is sent again as
 * soon as the device is online.
 */
public class GcmActivity extends BaseActivity {
	private static final String TAG = "OM.GcmActivity";

	Dialog dialog;
	private String job;
	private GcmConnectivityEventHandler connectivityHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a job extra the message is only shown, and nothing is acknowledged.
		job = getIntent().getStringExtra("job");
		dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.app_name)
				.setMessage(getIntent().getStringExtra("message"))
				.setPositiveButton(R.string.Ok, new GcmFinishClickListener(this))
				.setOnKeyListener(new GcmKeyListener(this))
				.create();
		// Touches outside the dialog leave it open, so it closes only through its button or key
		// listener.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		if (job != null) {
			sendAcknowledgement();
		}
	}

	@Override
	protected void onDestroy() {
		// Unsubscribing first stops a later ONLINE event from resending on behalf of a destroyed
		// activity.
		stopWaitingForConnectivity();
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	private void sendAcknowledgement() {
		String ackUrl = AppConfig.getGcmAckUrl();
		AppLogger.i(TAG, "acknowledging job ", job);
		GcmAckHttpCallback ackCallback = new GcmAckHttpCallback(this, ackUrl);
		ackCallback.getHttpClient().setContentType("application/json");
		// The job is sent as a one-element array inside the JSON payload.
		ackCallback.sendHttpRequest(ackUrl, 1,
				new GcmJsonPayload().getJsonAckParam(new String[] { job }, getApplicationContext()));
	}

	final synchronized void onAckSuccess() {
		stopWaitingForConnectivity();
	}

	/**
	 * The acknowledgement is sent again when the device is next online.
	 */
	final synchronized void onAckFailure() {
		// The null check stops a repeated failure from subscribing a second handler, which would
		// make one ONLINE event send two acknowledgements.
		if (connectivityHandler == null) {
			connectivityHandler = new GcmConnectivityEventHandler(this, (byte) 0);
			EventCenter.getInstance().subscribe(OMConnectivityEvent.class, connectivityHandler);
		}
	}

	final synchronized void handleConnectivityEvent(OMConnectivityEvent event) {
		if (event.getConnectionState() == ConnectionLevel.ONLINE) {
			// The handler is cleared before sending, so if this attempt fails too, onAckFailure
			// subscribes a fresh handler instead of finding the old one still set.
			stopWaitingForConnectivity();
			sendAcknowledgement();
		}
	}

	private synchronized void stopWaitingForConnectivity() {
		if (connectivityHandler != null) {
			EventCenter.getInstance().unsubscribe(connectivityHandler);
			connectivityHandler = null;
		}
	}
}
