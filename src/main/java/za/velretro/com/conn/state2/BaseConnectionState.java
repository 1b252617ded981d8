/*
 * Shared helpers for the states of the connection state machine. They publish connection events
 * and connection result events through EventCenter, and record connection details as keyed string
 * entries on the state's accumulator. Both event kinds read the current connect mode from the
 * ConnectionManager singleton and attach this state's accumulator, so whatever a state has
 * recorded travels with the event. The false-positive, RTN, status and INR helpers only add
 * entries; they broadcast nothing themselves.
 */
package za.velretro.com.conn.state2;

import android.content.Context;

import com.evtavia.rtn.RtnResponseAction;
import com.evtavia.rtn.RtnRequestType;

import java.util.List;

import za.velretro.com.Util.App;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.StringUtils;
import za.velretro.com.accumulator.LeafAccumulator;
import za.velretro.com.bus.EventCenter;
import za.velretro.com.config.BlacklistNetworkStore;
import za.velretro.com.conn.ConnectionInfo;
import za.velretro.com.conn.ConnectionManager;
import za.velretro.com.conn.accumulator.RtnAccumulatorHelper;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.conn.wlan.WifiStateMachine;
import za.velretro.com.events.OMConnectionEvent;
import za.velretro.com.events.OMConnectionResultEvent;
import za.velretro.com.netassess.NetworkService;
import za.velretro.com.state.AppVisibility;
import za.velretro.com.state.ConnectionOrigin;
import za.velretro.com.state.ConnectionState;
import za.velretro.com.statemachine.BaseState;
import za.velretro.com.statemachine.StateMachine;

/**
 * 
 * Base class for the states of the connection manager's state machine.
 * 
 *
 */
public abstract class BaseConnectionState extends BaseState {

	/**
	 * Taken from App when the state is constructed; getConnectionManager passes it to
	 * ConnectionManager.getInstance on every call, and the blacklist lookup uses it as well.
	 */
	protected final Context context =  App.getContext();
	
	public BaseConnectionState(String name, StateMachine stateMachine) {
		super(name, stateMachine);
	}
	
	// broadcasts a connection event, optionally with an error code and a payload object
	protected final void broadcastConnectionEvent(ConnectionState connectionState, ConnectionInfo connectionInfo) {
		// Same as the full overload with error code 0 and no payload.
		this.broadcastLocalConnectionEvent(connectionState, connectionInfo, 0, null);
	}
	
	protected final void broadcastConnectionEvent(ConnectionState connectionState, ConnectionInfo connectionInfo, int errorCode) {
		this.broadcastLocalConnectionEvent(connectionState, connectionInfo, errorCode, null);
	}
	
	protected final void broadcastConnectionEvent(ConnectionState connectionState, ConnectionInfo connectionInfo, int errorCode, Object payload) {
		this.broadcastLocalConnectionEvent(connectionState, connectionInfo, errorCode, payload);
	}
	
	// sets the connection status and broadcasts the event on the main thread
	private void broadcastLocalConnectionEvent(ConnectionState connectionState, ConnectionInfo connectionInfo, int errorCode, Object payload){
		
		// Read at broadcast time, so the event reports the connect mode current when it is sent,
		// not when the state was entered.
		ConnectionOrigin connectIssuer = getConnectionManager().getConnectMode();
		
		// Stamped on the caller's info before the event is built, so the connectionInfo handed to
		// the event already reports connectionState.
		connectionInfo.setConnectionStatus(connectionState);

		OMConnectionEvent connectionEvent = new OMConnectionEvent(connectionState, connectionInfo, 
				connectIssuer, errorCode,getAccumulator(),payload);
		// Delivered on the main thread, unlike result events, which use plain broadcast.
		EventCenter.getInstance().broadcastOnMainThread(connectionEvent);
	}

    // we broadcast a connection result event
	protected final void broadcastConnectionResultEvent(ConnectionState connectionResult, ConnectionInfo connectionInfo, int errorCode) {
		broadcastConnectionResult(connectionResult, connectionInfo, errorCode, null);
	}
	
	protected final void broadcastConnectionResultEvent(ConnectionState connectionResult, ConnectionInfo connectionInfo, int errorCode, Object info) {
		broadcastConnectionResult(connectionResult, connectionInfo, errorCode, info);
	}
	
	/**
	 * Despite its name, the first parameter is the ConnectionState result and errorCode2 is the
	 * numeric code; unlike the status event, the info's connection status is not changed here.
	 */
	private void broadcastConnectionResult(ConnectionState errorCode, ConnectionInfo connectionInfo, int errorCode2, Object info) {
		
		ConnectionOrigin connectIssuer = getConnectionManager().getConnectMode();
		
		OMConnectionResultEvent connectionResultEvent =
				new OMConnectionResultEvent(errorCode, connectionInfo, connectIssuer, errorCode2,
                        getAccumulator(),info);
		EventCenter.getInstance().broadcast(connectionResultEvent);
	}
	
	
	//****************************************************************************************************
	//                             CONVENIENCE GETTERS
	//***************************************************************************************************
	
    protected final ConnectionManager getConnectionManager() {
    	// Looked up on each call rather than held in a field.
    	return ConnectionManager.getInstance(this.context);
    }
    
	protected final  WifiStateMachine getWifiSM() {
		return getConnectionManager().getWifiSM();
	}
	
	//****************************************************************************************************
    //                  CONNECTION STATUS EXECUTION
	//*****************************************************************************************************
	
	public void execute(Runnable command) {
		// runs the command through the connection manager
		getConnectionManager().execute(command);
	}
	
	//****************************************************************************************************
    //                             FALSE POSITIVE
	//******************************************************************************************************


	/**
	 *
	 * Evaluates whether the connection is a possible false positive and records the reason code.
	 *
	 * @param connection
	 */
	public void evaluatePossibleFalsePositive(WiFiNetwork connection) {

	    // first this is only for networks that require authentication
		if(connection.requiresAuthentication()) {
			// The checks run in order and the first match wins, so one call records at most one
			// reason code; a network that is both an RTN false positive and pre-auth blacklisted
			// gets 20105, not 20104.
			if(connection.isRTNFalsePostiveNetwork()) {
				connection.setSendFalsePositiveRecord(true);
				
				// rtn false positive
				setPossibleFalsePositiveCode(20100, 20105);
			}
			else if(connection.isBlackListedInPreAuth()) {
				
				// this is only a possible false positive
				connection.setSendFalsePositiveRecord(true);
	
				setPossibleFalsePositiveCode(20100,
						20104);
			}
			else if(connection.getAssessmentParams() != null && connection.getAssessmentParams().geocodeInfo < 0) {
				
				// geo matching failed
				setPossibleFalsePositiveCode(20100, 20102);
				connection.setSendFalsePositiveRecord(true);
			}
			else {
				
				// Last check: every BSSID known for the SSID is looked up; a null list or a single
				// BSSID records nothing.
				List bssids = NetworkService.getInstance().getAssociatedBSSIDs(connection.ssid);
				
				if (bssids != null && bssids.size()>1){   // we have multiple BSSIDs
					// dynamic false positive: matching SSID with multiple BSSIDs and a blacklisted network
					boolean bssidBlackListed = BlacklistNetworkStore.
							getInstance(context).isNetworkBlacklisted(connection.ssid, connection.bssid);
					// Flags only when this exact SSID and BSSID pair is blacklisted; for example
					// three BSSIDs for the SSID with the current one blacklisted records 20100 and
					// 20103.
					if (bssidBlackListed){
						setPossibleFalsePositiveCode(20100, 20103);
						connection.setSendFalsePositiveRecord(true);
					}
				}
			}
		}
		
    }



	protected void setPossibleFalsePositiveCode(int sqmCode, int falsePositiveReason) {
	
        // Both ints are stored as decimal strings, so (20100, 20104) adds locClass="20100" and
        // conn_fp_reasoncode="20104".
        super.addLeafAccumulator(new LeafAccumulator("locClass",Integer.toString(sqmCode)));
        super.addLeafAccumulator(new LeafAccumulator("conn_fp_reasoncode",Integer.toString(falsePositiveReason)));
	}
	
	//*****************************************************************************************************************
	//                                            RTN Status
	//******************************************************************************************************************
	
	protected String getRTNPreAuthSQMStausCode() {
		// With no stored response for the connect-attempt auth request, the method returns an
		// empty string, which setRTNStatusCode then skips.
		RtnResponseAction response = RtnAccumulatorHelper.getInstance().getRTNResponseAction(RtnRequestType.API_CONNECT_ATTEMPT_AUTH);
		String code ="";
		if(response != null) {
			switch(response) {
				case AUTH_CUSTOMER_AAA_ERROR:
					code = "4";
					break;
				case AUTH_REJECTED:
					code = "2";
					break;
				case AUTH_RS_INACCESSIBLE:
					code = "3";
					break;
				case AUTH_SUCCESS:
					code = "1";
					break;
				// Any other action maps to "0", so a non-empty result is always one of "0" to "4".
				default:
					code = "0";
					break;
			}
		}
		return code;
	}
	
	protected void setRTNStatusCode(String rtnStatus) {
		
		// A null or empty status adds nothing; this entry goes through getAccumulator() instead of
		// super.addLeafAccumulator.
		if(!StringUtils.isNullOrEmpty(rtnStatus)){
			LeafAccumulator leafAccumulator = new LeafAccumulator("rtnStatus",rtnStatus);
            getAccumulator().addLeafAccumulator(leafAccumulator);
		}
	}
	
	//*****************************************************************************************************************
	//                                            CONNECTION STATUS
	//******************************************************************************************************************
	
	protected void setConnectionStatus(int connectionStatus, int connectionStatusCode)   {
		// For example (0, 17103) records connectionStatus="0" and connectionStatusCode="17103".
		super.addLeafAccumulator(new LeafAccumulator("connectionStatus",Integer.toString(connectionStatus)));
		super.addLeafAccumulator(new LeafAccumulator("connectionStatusCode",Integer.toString(connectionStatusCode)));
	}
		
	protected void setINRParams(AppVisibility appVisibility, WiFiNetwork wifiConnection){

		// Networks without assessment support get none of these entries, appVisibility included.
		if (!wifiConnection.isAssessSupported()) {
			AppLogger.i(TAG, "INR Params not required to be set."+
					"return");
			return;
		}

		super.addLeafAccumulator(new LeafAccumulator("dirConfidence", wifiConnection.getDirConfidence()));
		super.addLeafAccumulator(new LeafAccumulator("overallConfidence",wifiConnection.getOverallConfidence()));
		super.addLeafAccumulator(new LeafAccumulator("historyAvailability",wifiConnection.getHistoryAvailability()));
		super.addLeafAccumulator(new LeafAccumulator("hotspotAvailability",wifiConnection.getHotspotAvailability()));
		super.addLeafAccumulator(new LeafAccumulator("hotspotListing",wifiConnection.getHotspotListing()));

		String connectVisibility = "";
		// Any value other than FOREGROUND or BACKGROUND, null included, leaves the string empty,
		// so the check below adds no appVisibility entry.
		if(appVisibility == AppVisibility.FOREGROUND) {
			connectVisibility = "foreground";
		}
		else if (appVisibility == AppVisibility.BACKGROUND) {
			connectVisibility = "background";
		}

		if(!connectVisibility.isEmpty()) {
			super.addLeafAccumulator(new LeafAccumulator("appVisibility",connectVisibility));
		}
			
	}
	
}
