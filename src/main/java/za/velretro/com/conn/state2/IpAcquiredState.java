/*
 * Handles the state entered once an IP address is obtained. It expects a DhcpAddressEvent payload,
 * announces RECEIVED_IP, records the client IP and DHCP details on the accumulator, then posts a
 * TestAmIOnEvent to start the internet check. The AmIOn target list comes from ConfigManager,
 * falling back to a single entry built from AppConfig.
 */
package za.velretro.com.conn.state2;

import java.util.ArrayList;

import za.velretro.com.Util.AmIOnEntry;
import za.velretro.com.Util.AppConfig;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.StoragePaths;
import za.velretro.com.accumulator.Accumulator;
import za.velretro.com.accumulator.LeafAccumulator;
import za.velretro.com.config.ConfigManager;
import za.velretro.com.conn.events.TestAmIOnEvent;
import za.velretro.com.conn.state.DhcpAddressEvent;
import za.velretro.com.conn.wlan.DhcpInfo2;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.state.ConnectionOrigin;
import za.velretro.com.state.ConnectionState;
import za.velretro.com.statemachine.StateMachine;
import za.velretro.com.statemachine.StateMachinePayload;

public final class IpAcquiredState extends BaseConnectionState {
	
	
	public IpAcquiredState(StateMachine stateMachine) {
		super("IPAcquiredState", stateMachine);
	}
	
	/**
	 * Builds a one-entry list from AppConfig's URL and expected response, tagged with
	 * StoragePaths.appTag; it never returns null.
	 */
	protected final ArrayList getDefaultAmIOnList() {
		
		ArrayList list = new ArrayList();
		AmIOnEntry entry = new AmIOnEntry(AppConfig.getAmIOnUrl(), AppConfig.getAmIOnResponse(), StoragePaths.appTag);
		list.add(entry);
		
		return list;
	}
	
	
	@Override
	public final void onEnter() {
		super.onEnter();
		
		StateMachinePayload payload = super.getPayload();
		// A null payload skips everything, so no RECEIVED_IP event goes out and no check starts;
		// any non-null payload must be a DhcpAddressEvent or the cast below fails.
		if(null == payload) {
			AppLogger.e(TAG, "received null payload in IPAcquiredState");
		}
		else {
			// we get the dhcp address payload
			DhcpAddressEvent dhcpAddressEvent = (DhcpAddressEvent) payload;
			
			WiFiNetwork wifiNetwork = (WiFiNetwork) dhcpAddressEvent.getNetwork();
			
			// we send the received ip event
			this.broadcastConnectionEvent(ConnectionState.RECEIVED_IP, wifiNetwork);

			this.recordDhcpInfo(dhcpAddressEvent);
			
			// Reads the payload again itself, so it depends on the state still holding the same
			// DhcpAddressEvent.
			this.startInternetDetection();
		}
		
	}
	
	protected final void recordDhcpInfo(DhcpAddressEvent dhcpAddressEvent) {
		
		String ip = dhcpAddressEvent.getClientIP();
		DhcpInfo2 dhcp = dhcpAddressEvent.getDhcp();
		
		String dns1 = dhcp.getDns1();
		String dhcpServer = dhcp.getServerAddress();
        String gateWay = dhcp.getGateway();

        super.addLeafAccumulator(new LeafAccumulator("clientIPAddress", ip));

        // the DHCP details are recorded in a child accumulator
        Accumulator dhcpInfo = new Accumulator("DHCPInfo");
        // NIC repeats the client IP inside the DHCPInfo child.
        dhcpInfo.addLeafAccumulator(new LeafAccumulator("NIC",ip));
        dhcpInfo.addLeafAccumulator(new LeafAccumulator("DNS",dns1));
        dhcpInfo.addLeafAccumulator(new LeafAccumulator("DHCP",dhcpServer));
        dhcpInfo.addLeafAccumulator(new LeafAccumulator("Gateway",gateWay));

        // Nests the DHCPInfo child in the state's accumulator beside the clientIPAddress entry.
        super.addAccumulator(dhcpInfo);
	}
	
	
	protected final void startInternetDetection() {

		StateMachinePayload payload = super.getPayload();
		
		if(null == payload) {
			AppLogger.e(TAG, "received null payload - failure to start internet check");
		}
		else {
			
			DhcpAddressEvent dhcpAddressEvent = (DhcpAddressEvent) payload;
			WiFiNetwork wifiResource = (WiFiNetwork) dhcpAddressEvent.getNetwork();
			
			ArrayList amionList = ConfigManager.getInstance(context).getAmIOnList();
	        // Only a null list falls back to the default; a configured empty list is passed on as
	        // is.
	        if(null == amionList) {
	        	AppLogger.e(TAG, "no AmIOn entry configured, getting default config");
	        	amionList = this.getDefaultAmIOnList();
	        }
	        
	        if(null == amionList) {
	        	AppLogger.e(TAG, "failed - no default AmIOn entry configured");
	        }
	        else {
					// we construct an event and send it for testing amion
	        	ConnectionOrigin connectionMode = dhcpAddressEvent.getConnectionMode();
	        	
					TestAmIOnEvent testAmIOnEvent = new TestAmIOnEvent(amionList, connectionMode, wifiResource);
					// The test event carries this state's accumulator, so its results are added to
					// the same record as the DHCP details.
					testAmIOnEvent.setAccumulator(this.getAccumulator());
					
					// this starts the testing operation
					super.postEvent(testAmIOnEvent);
	        }
		}
		
	}

}
