package za.velretro.com.netassess;

import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.events.OMEvent;
import za.velretro.com.events.wifi.OMWiFiScanResultEvent;

// Listener for Wi-Fi scan results: hands the scan list to the service queue
final class ScanResultListener extends EventReceiver {
	final NetworkService service;

	ScanResultListener(NetworkService service) {
		this.service = service;
	}

	@Override
	public final void onEvent(OMEvent event) {
		// This assumes the receiver only gets scan result events; any other event type throws
		// ClassCastException here.
		onEvent((OMWiFiScanResultEvent) event);
	}

	public final void onEvent(OMWiFiScanResultEvent evt) {
		ScanCompleteEvent sce = new ScanCompleteEvent(service, evt.getNetworkScanList());
		service.postEvent(sce);
	}
}
