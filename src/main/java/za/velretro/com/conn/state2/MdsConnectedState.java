/*
 * Runs once the cellular link is up. On entry it takes the cell network details from an optional
 * payload and notifies the accumulator helper. It fills the accumulator with user, client and cell
 * fields and sets the connection status. Then it broadcasts CONNECTED and resumes auto-connect
 * when a manager exists. On exit it tells the helper before running the base class exit.
 */
package za.velretro.com.conn.state2;

import za.velretro.com.Util.StringUtils;
import za.velretro.com.conn.AutoConnectManager;
import za.velretro.com.conn.accumulator.ConnectionAccumulatorHelper;
import za.velretro.com.conn.mds.CellNetworkInfo;
import za.velretro.com.conn.mds.os.MdsOsConnectionState;
import za.velretro.com.config.ApplicationPrefs;
import za.velretro.com.config.SettingsManager;
import za.velretro.com.accumulator.Accumulator;
import za.velretro.com.accumulator.LeafAccumulator;
import za.velretro.com.state.ConnectionState;
import za.velretro.com.statemachine.StateMachine;

/**
 * MDSConnectedState state reached after getting connected to 
 * the cellular (MDS) network.
 *
 */

public final class MdsConnectedState extends BaseConnectionState {

	public MdsConnectedState( final StateMachine machine) {
		super("MdsConnectedState", machine);
	
	}

	
	@Override
	public void onEnter() {
		
		super.onEnter();
		
		MdsOsConnectionState payload = (MdsOsConnectionState)getPayload();
		// cellInfo stays null when there is no payload; setMdsAccumulatorInfo then skips
		// the network details.
		CellNetworkInfo cellInfo = null; 
		
		if (payload != null ){
			cellInfo = (CellNetworkInfo)payload.getNetwork();
		}//if
		
		ConnectionAccumulatorHelper hlpr = ConnectionAccumulatorHelper.getInstance();
		// The helper is notified before setMdsAccumulatorInfo adds leaf entries to the same
		// accumulator.
		hlpr.onMdsConnectedState(this.getAccumulator());
		
		this.setMdsAccumulatorInfo(cellInfo);	
		
		// These status values match the connectionStatus and connectionStatusCode leaves written
		// in setMdsAccumulatorInfo, so a change here needs the same change there.
		int connstate = 1; 
		int connCode = 14407;
		super.setConnectionStatus(connstate, connCode);
		
		// cellInfo may be null here when no payload arrived.
		this.broadcastConnectionEvent(ConnectionState.CONNECTED,cellInfo);
		
		AutoConnectManager auto = this.getConnectionManager().getAutoConnectManager();
		// The auto-connect manager can be absent, and then resuming is skipped.
		if ( auto != null ){
			auto.resumeAutoConnect();
		}//if
		
	}//onEnter
	
	
	
	@Override
	public void onExit() {
		
		// The helper's exit hook runs before the base class exit.
		ConnectionAccumulatorHelper helper = ConnectionAccumulatorHelper.getInstance(); 
		helper.onMdsExitState();
		super.onExit(); 
	}

	
	/**
	 * Adds the user, client and cell network details to the accumulator. 
	 * 
	 */
	protected void setMdsAccumulatorInfo(CellNetworkInfo nwk) {
		
		SettingsManager settings = SettingsManager.getInstance(this.context);
		ApplicationPrefs prefs = ApplicationPrefs.getInstance(this.context);
		
		String username = settings.getUserName();
		String domain = settings.getDomain();
		
		// An empty domain leaves the user name alone. For example, user "u1" with domain "d1"
		// becomes "u1@d1".
		String userId = username;
		if ( domain.length() > 0 ){
			userId = username + "@" + domain ;
		}
		
		Accumulator acc = this.accumulator;
		acc.addLeafAccumulator(new LeafAccumulator("userId",userId));
		acc.addLeafAccumulator(new LeafAccumulator("clientId",prefs.getClientID()));
		acc.addLeafAccumulator(new LeafAccumulator("timestamp",settings.getClientIDTimestamp()));	
		// The cellId leaf is added only when network details exist, while the status leaves below
		// are always added.
		if ( nwk != null ){
			acc.addLeafAccumulator(new LeafAccumulator("cellId",nwk.getCellId()));
		}
		acc.addLeafAccumulator(new LeafAccumulator("connectionStatus","1")); 
		acc.addLeafAccumulator(new LeafAccumulator("connectionStatusCode",String.valueOf(14407))); 
		// Without network details the method stops after the status leaves, and the country,
		// device, SIM and roaming leaves are left out.
		if ( nwk == null ){
			return;
		}
		acc.addLeafAccumulator(new LeafAccumulator("country",nwk.getNetworkCountryIso()));
		acc.addLeafAccumulator(new LeafAccumulator("deviceId",nwk.getDeviceId())); 
		// The same device id value is stored under both the deviceId key and the imei key.
		acc.addLeafAccumulator(new LeafAccumulator("imei",nwk.getDeviceId()));
		acc.addLeafAccumulator(new LeafAccumulator("imsi",nwk.getSubscriberId()));
		acc.addLeafAccumulator(new LeafAccumulator("networkId",nwk.getSimOperator())); 
		acc.addLeafAccumulator(new LeafAccumulator("networkName",nwk.getSimOperatorName()));
		// The numeric network type is turned into text by StringUtils before it is stored.
		acc.addLeafAccumulator(new LeafAccumulator("networkType",StringUtils.networkType2String(nwk.getMdsNetworkType())));
		acc.addLeafAccumulator(new LeafAccumulator("roamingIndicator",Boolean.toString(nwk.isRoaming())));
	}//setMdsAccumulatorInfo
	
	
	
}//MDSConnectedState
