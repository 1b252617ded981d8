/*
 * Drives periodic Wi-Fi scanning with two self-rescheduling messages. Message 0 requests a fresh
 * scan; message 1 reads the latest results and broadcasts them, and it runs only when activeMode
 * is false. A positive scanIntervalMs, set through the request listeners, replaces the active poll
 * delay; otherwise the delay is 15000 ms in active mode and 60000 ms otherwise. registerListeners
 * resets the interval and subscribes the receivers that start and stop polling on screen,
 * scan-request and Wi-Fi state events. Once Wi-Fi is disabled, a poll does not reschedule itself,
 * so the chain ends.
 */
package za.velretro.com.conn.wlan;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import java.util.List;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.bus.EventCenter;
import za.velretro.com.events.OMScreenEvent;
import za.velretro.com.events.wifi.OMActiveWiFiScanEndRequestEvent;
import za.velretro.com.events.wifi.OMActiveWiFiScanRequestEvent;
import za.velretro.com.events.wifi.OMWiFiScanResultEvent;
import za.velretro.com.events.wifi.OMWiFiStateChangeEvent;
import za.velretro.com.osplugin.Initializer;

final class WifiScanHandler extends Handler {
	static String TAG = "OM.WifiHandler";
	/**
	 * Written by ScanRequestListener and ScanEndListener; a value above zero overrides the default
	 * active poll delay.
	 */
	long scanIntervalMs;
	/**
	 * When true, message 0 runs every 15000 ms and message 1 is never scheduled; when false,
	 * message 0 runs every 60000 ms and message 1 every 15000 ms.
	 */
	private boolean activeMode;

	public WifiScanHandler(boolean seperateTimer) {
		activeMode = seperateTimer;
	}

	// message 0 polls an active scan
	void scheduleActiveScan(long interval) {
		// Cancelling first keeps at most one message 0 queued, even when several requests arrive.
		cancelActiveScan();
		sendEmptyMessageDelayed(0, interval);
	}

	private void pollWifiScan(boolean activeScan) {
		// With Wi-Fi off, nothing is rescheduled here, so polling stays stopped until
		// startPeriodicWifiScan or a new scan request runs.
		if(WifiUtil.isWifiEnabled()) {
			if(activeScan) {
				cancelActiveScan();
				requestWifiScan();

				if( isIntervalSet() ) {
					scheduleActiveScan(scanIntervalMs);
				}
				else {
					scheduleNextScan();
				}
			}
			else {
				cancelPassiveScan();
				// Results are broadcast only when non-null, but the passive poll is rescheduled
				// either way.
				final List<ScanResult> scanResults = WifiUtil.getScanResult();

				if( scanResults != null ) {
					final OMWiFiScanResultEvent scanResultEvent = new OMWiFiScanResultEvent(scanResults);
					EventCenter.getInstance().broadcast(scanResultEvent);
				}
				schedulePassiveScan();
			}
		}
	}

	private void scheduleNextScan() {
		if (activeMode) {
			scheduleActiveScan(15000L);
		}
		else {
			scheduleActiveScan(60000L);
		}
	}

	// message 1 polls the passive scan results
	private void schedulePassiveScan() {
		// The hasMessages check keeps a single pending message 1.
		if(!activeMode && !this.hasMessages(1)) {
			sendEmptyMessageDelayed(1, 15000L);
		}
	}

	final void cancelActiveScan() {
		if ( this.hasMessages(0) ) {
			AppLogger.info(TAG, "removing active scan message");
			this.removeMessages(0);
		}
	}

	private void cancelPassiveScan() {
		if(this.hasMessages(1)) {
			AppLogger.info(TAG, "removing passive scan message");
			this.removeMessages(1);
		}
	}

	/**
	 * Static so that ScanRequestListener can start a scan directly. A null manager or disabled
	 * Wi-Fi does nothing, and a false result from startScan is only logged.
	 */
	static void requestWifiScan() {
		WifiManager wifiManager = WifiUtil.fetchWifiManager();

		if( wifiManager != null ) {
			if(wifiManager.isWifiEnabled()) {
				boolean success = wifiManager.startScan();
				if(!success) {
					AppLogger.error(TAG, "scan request FAILED");
				}
				else {
					AppLogger.info(TAG, "scan request succeeded");
				}
			}
			else {
				AppLogger.info(TAG, "wifi is disabled");
			}
		}
	}

	final boolean isIntervalSet() {
		return (scanIntervalMs > 0);
	}

	final void registerListeners() {
		// The interval is reset before subscribing, so polling starts from the default delays.
		scanIntervalMs = 0;

		ScreenStateListener screenStateListener = new ScreenStateListener(this);
		EventCenter.getInstance().subscribe(OMScreenEvent.class, screenStateListener);

		ScanRequestListener scanRequestListener = new ScanRequestListener(this);
		EventCenter.getInstance().subscribe(OMActiveWiFiScanRequestEvent.class, scanRequestListener);

		ScanEndListener scanRequestEndListener = new ScanEndListener(this);
		EventCenter.getInstance().subscribe(OMActiveWiFiScanEndRequestEvent.class, scanRequestEndListener);

		WifiStateScanListener wifiStateScanListener = new WifiStateScanListener(this);
		EventCenter.getInstance().subscribe(OMWiFiStateChangeEvent.class, wifiStateScanListener);

		Initializer.getInstance().registerWifiIntents();
	}

	@Override
	public final void handleMessage(final Message message) {
		super.handleMessage(message);
		switch (message.what) {
			case 0:
				AppLogger.verbose(TAG, "POLLING_ACTIVE_SCAN");
				pollWifiScan(true);
				break;
			case 1:
				AppLogger.verbose(TAG, "POLLING_PASSIVE_SCAN");
				pollWifiScan(false);
				break;
			default:
				break;
		}
	}

	public final void removeFutureWifiScans() {
		// Active mode never queues message 1, so only the non-active branch actually stops
		// polling.
		if (activeMode) {
			cancelPassiveScan();
		}
		else {
			cancelActiveScan();
			cancelPassiveScan();
		}
	}

	public final void startPeriodicWifiScan() {
		// Clears pending polls, scans at once, then schedules the next active poll using the
		// default delay rather than scanIntervalMs. With activeMode false, the active poll comes
		// in 60000 ms and the passive poll in 15000 ms.
		synchronized (WifiScanHandler.this) {
			if(WifiUtil.isWifiEnabled()) {
				removeFutureWifiScans();
				requestWifiScan();
				scheduleNextScan();
				schedulePassiveScan();
			}
		}
	}
}
