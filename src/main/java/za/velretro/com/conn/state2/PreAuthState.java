/*
 * Runs the pre-auth step for a Wi-Fi network. On entry it broadcasts PRE_AUTH and marks the
 * network as offloading only for a forced connection. It then either goes straight to login or
 * first applies a pre-auth profile that PreAuthProcessor picks from the network's ssid, bssid and
 * probe response. That profile can disable other auth methods, mark the network for blacklisting,
 * or show a notification with an optional follow-up command. The follow-up decides whether login
 * is held back. Login runs through initiateLogin, which posts a LoginEvent or, when credentials
 * are missing for an OS connection that needs auth, a WalledGardenEvent.
 */
package za.velretro.com.conn.state2;

import java.util.ArrayList;

import za.velretro.com.auth.AuthRecord;
import za.velretro.com.auth.AuthRecordList;
import za.velretro.com.conn.AutoConnectManager;
import za.velretro.com.conn.ConnectionEventType;
import za.velretro.com.conn.Credentials;
import za.velretro.com.conn.events.DisconnectRequestEvent;
import za.velretro.com.conn.events.LoginEvent;
import za.velretro.com.conn.events.WalledGardenEvent;
import za.velretro.com.conn.state.ConfigResult;
import za.velretro.com.conn.state.PreAuthProbeState;
import za.velretro.com.conn.state.ProbeRequest;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.preauth.PreAuthProcessor;
import za.velretro.com.t.model.Flags;
import za.velretro.com.t.model.ProfileHolder;
import za.velretro.com.q.http.HttpResponse;
import za.velretro.com.state.ConnectionOrigin;
import za.velretro.com.state.ConnectionState;
import za.velretro.com.statemachine.StateMachine;
import za.velretro.com.Ui.notifications.KeyScope;
import za.velretro.com.Ui.notifications.NotificationsManager;
import za.velretro.com.Ui.notifications.ResourceKey;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.CredentialHelper;
import za.velretro.com.Util.StringUtils;

public final class PreAuthState extends BaseConnectionState {
	
	private PreAuthProcessor preAuthManager;

	public PreAuthState(final StateMachine machine) {
		super("PreAuthState", machine);
		
		// The processor instance is fetched once, when the state is built.
		this.preAuthManager = PreAuthProcessor.getInstance();
	}

	@Override
	public void onEnter() {
		super.onEnter();  
		AppLogger.i(logTag, "PreAuthEvent Received");
		PreAuthProbeState payload = (PreAuthProbeState) super.getPayload();
		
		if(payload == null){
			AppLogger.e(logTag, "received null payload - preauth failure");
		}else {
			
			WiFiNetwork network = (WiFiNetwork) payload.getNetwork();
			this.broadcastConnectionEvent(ConnectionState.PRE_AUTH, network);	
			// The offloading flag is true only when the payload's connection mode is FORCED_CONN
			// and false for every other mode.
			network.setOffloadingState( ConnectionOrigin.FORCED_CONN == payload.getConnectionMode() ); 
			
			ProbeRequest preAuthProbeResult = payload.getPreAuthProbeResult();
			// A missing probe result counts the same as a probe that is not required, and login
			// starts with a null response.
			if (preAuthProbeResult == null || !preAuthProbeResult.getProbeRequired()) {
				//Just proceed for login
				AppLogger.i(logTag, "PreAuth probe not required");
				this.initiateLogin(network, null);
			}else{
				//applying preauth action on accepted network
				HttpResponse httpResponse = preAuthProbeResult.getHttpResponse();
				
				// The profile is chosen from the ssid, bssid and probe response. A null profile
				// leaves flag null, so login goes ahead.
				ProfileHolder profileHolder = this.preAuthManager.getPreAuthAction(network.ssid,network.bssid,httpResponse);
				
				Flags flag=null;
				if (profileHolder != null){
					flag=this.applyPreAuthAction(network,profileHolder);
				}
				// Only a secondary flag of true holds back login. For example, a showNotification
				// profile whose nextCommand is disconnectNetwork sets secondary, so a disconnect
				// request is posted here instead of a LoginEvent. A null flag from an exception
				// lets login go ahead.
				boolean doNotProceedforLogin = (flag != null && flag.secondary);
				if ( doNotProceedforLogin ) {
					//do nothing just wait
					AppLogger.i(logTag, ",PreAuth result=> Do not proceed for login");	
				}else {
					this.initiateLogin(network,httpResponse);
				}
		}//else 
		
		}
	}//onEnter

	
	/**
	 * Returns flags where primary means the profile is stored on the network, and secondary means
	 * the login must not be started. It returns null if handling the command throws, and onEnter
	 * then treats that as go ahead with login.
	 */
	private Flags applyPreAuthAction(WiFiNetwork network,ProfileHolder profileHolder){
		Flags f = null;

		try{
			String ssid=network.ssid;
			f = new Flags();
			String cmd = profileHolder.details.command;
			String val = profileHolder.details.value; 

			// Commands are matched ignoring case, and the first matching branch is the only one
			// that runs.
			if (cmd.equalsIgnoreCase("useAuth")){
				//--------------------------------------------------------------
				//disable configured method based on preauth profile response
				// For e.g. If useAuth=GIS then disable other 
				// configured method to that network 
				//--------------------------------------------------------------
				AppLogger.i(logTag, "PreAuth Command: ", cmd," value: ",val," on network: " ,ssid);                         
				AuthRecordList authRecordList = network.getAuthRecords();
				boolean foundInDir = false;
				if (authRecordList != null){
					ArrayList<AuthRecord> authRecordDstrIt=new ArrayList<AuthRecord>();
					for ( int i=0;i < authRecordList.size();i++){
						
						AuthRecord authRecord = authRecordList.get(i);
						if(authRecord != null){
							// A record is kept when it is enabled and val starts with its method.
							// For example, val "GIS" keeps an enabled GIS record. Disabled or
							// non-matching records are collected for disabling, and null entries
							// are skipped.
							if ( authRecord.isEnabled() && val.startsWith(authRecord.getNwRecord().getAuthMethod())){
								foundInDir = true;
								String dirId = authRecord.getNwRecord().getDirectoryId();
								AppLogger.i(logTag, "NwRecord ID:",dirId,"authMethod: ",authRecord.getAuthMethod(),"enabled");
							}else{                                      
								authRecordDstrIt.add(authRecord);
							}
						}//if
					}//for
					
					// Other records are disabled only if at least one match was found. Otherwise
					// every record stays as it was.
					if (foundInDir){
						for ( AuthRecord authRecord : authRecordDstrIt){ 
								String dirId= authRecord.getNwRecord().getDirectoryId();
								authRecord.setEnabled(false);                                             
								AppLogger.i(logTag, "NwRecord ID:",dirId,"authMethod: ",authRecord.getAuthMethod(),"disabled");
						}
					} else {
						AppLogger.i(logTag, "authMethod:", val ,"is not configured in directory,will ignoring pre-auth action");
					}                               
				}//if
				// primary stays false when the network has no auth record list or no record
				// matched, so the profile is not stored.
				f.primary = foundInDir;

			}//If useAuth
			else if(cmd.equalsIgnoreCase("blacklist")){
				//---------------------------------------------------------------
				//Black list the network
				//---------------------------------------------------------------            
				AppLogger.i(logTag, "PreAuth Command: ", cmd, "on network: " ,ssid);                         
				// Blacklisting does nothing in this method beyond setting primary, which leads to
				// the profile being stored on the network.
				f.primary = true;      
				
		
			}	
			else if(cmd.equalsIgnoreCase("showNotification")){
				//---------------------------------------------------------------
				// Display the notification and run the optional
				// next command
				//------------------------------------------------------------#
				AppLogger.i(logTag, "PreAuth Command: ", cmd, "on network: " ,ssid); 
				// The notification is keyed by the profile value in the iPass scope.
				ResourceKey key = new ResourceKey(KeyScope.iPass,val);

				NotificationsManager.getInstance().postNotification(key, null);

				//---------------------------------------------------------------
				// secondary action
				//---------------------------------------------------------------
				String wnextCmd = profileHolder.details.nextCommand;

				// The next command is optional. An unrecognised value leaves secondary as it was,
				// so login can still go ahead.
				if(!StringUtils.isNullOrEmpty(wnextCmd)){
					AppLogger.i(logTag, "nextCommand is", wnextCmd);
					PreAuthProbeState prx = (PreAuthProbeState)this.getPayload();

					//------------------------------------------------------------
					//Disable the network and request a disconnect
					//------------------------------------------------------------     
					if(wnextCmd.equalsIgnoreCase("disconnectNetwork")){

						
						// The DISABLE event is recorded with auto-connect, when a manager exists,
						// before the disconnect request is posted.
						AutoConnectManager auto = super.getConnectionManager().getAutoConnectManager();
						if (auto != null)
							auto.recordConnectionEvent((WiFiNetwork)prx.getNetwork(), ConnectionEventType.DISABLE);
						
						DisconnectRequestEvent event = new DisconnectRequestEvent(prx.getConnectionMode(),
																				  (WiFiNetwork)prx.getNetwork());
						event.setAccumulator(this.accumulator);
						super.postEvent(event);
						f.secondary = true;
					} else if (wnextCmd.equalsIgnoreCase("stayAssociatedToNetwork")){

						// Staying associated posts a walled garden event and holds back login.
						this.postWalledGardenEvent(prx);
						f.secondary = true;
					} else if (wnextCmd.equalsIgnoreCase("proceedToLogin")){
						f.secondary = false;
					}

				}//if
				// primary is set for showNotification whatever the next command was.
				f.primary = true; 
			}//If showNotification
			else{
				// An unknown command is only logged, and the new Flags object is returned
				// unchanged.
				AppLogger.w(logTag, "executePreAuthAction: invalid preauth command: ",cmd);

			}
		}catch(Exception e){
			AppLogger.i(logTag, e.getMessage());
			return null;
		}

		// The profile is attached to the network only when primary is set. A failure here is only
		// logged, and the flags are still returned.
		try{
			if(f.primary) {
				network.setPreAuthAction(profileHolder);
			}
		}catch(Exception e){
			AppLogger.i(logTag, e.getMessage());
		}

		return f;
	}//applyPreAuthAction

	

	
	private void postWalledGardenEvent(PreAuthProbeState payload) {
		
		// The walled garden event carries the payload's origin and network and shares this state's
		// accumulator.
		WalledGardenEvent event = new WalledGardenEvent(payload.getConnectionMode(), 
														(WiFiNetwork)payload.getNetwork()); 
		event.setAccumulator(this.accumulator);
		super.postEvent(event);
		
	}//postWalledGardenEvent

	
	
	/**
	 * canProceedForLogin determines if the a login event should be passed
	 * to the stateMachine. 
	 * 
	 * For now only returns false if the conncection is OS_CONN and 
	 * the wifiNetwork argument requires authentication and the credentials
	 * argument does not have all required fields. 
	 * 
	 * @param connectionMode type member of {@link ConnectionOrigin}
	 * @param network instance of type {@link WiFiNetwork}
	 * @param credentials type instance of {@link Credentials}
	 * @return boolean 
	 */
	protected boolean canProceedForLogin(final ConnectionOrigin connectionMode, final WiFiNetwork network, 
										 final Credentials credentials){
		
		boolean canProceed = false; 
		
		// Every origin other than OS_CONN always proceeds. So does OS_CONN on a network with no
		// auth, or one whose credentials are all set.
		if (connectionMode == ConnectionOrigin.OS_CONN && 
				  network.requiresAuthentication() && !CredentialHelper.areCredentialsSet(credentials ) ) {
			AppLogger.e(logTag, "will not proceed to Login as credntials are missing");
		}else{
			canProceed = true; 
		}
		
		return canProceed; 
	}//canProceedForLogin 
	
	/**
	 * initiateLogin posts a {@link LoginEvent} with the network argument and 
	 * httpResponse when {@link #canProceedForLogin} allows it, otherwise it posts
	 * a {@link WalledGardenEvent}. 
	 *  
	 * @param network
	 * @param httpResponse
	 */
	protected void initiateLogin(final WiFiNetwork network,final HttpResponse httpResponse) {
		
		/*
		httpResponse is null when no pre-auth probe was required
		*/
			
		PreAuthProbeState prx = (PreAuthProbeState)this.getPayload();
	
		// The connection mode and credentials come from the current payload, not from the
		// arguments.
		final ConnectionOrigin connectionMode = prx.getConnectionMode();
		final Credentials credentials = prx.getCredentials();
		
		if ( ! this.canProceedForLogin(connectionMode, network, credentials) ) {
			
			this.postWalledGardenEvent(prx); 
			
		}else{
			// The AmI On result from the payload goes into the LoginEvent together with the
			// network, credentials and probe response.
			ConfigResult configResponseResult = prx.getAmIOnResult();
			LoginEvent event = new LoginEvent(connectionMode, network, credentials, 
											  configResponseResult, httpResponse);
			event.setAccumulator(this.accumulator);
			super.postEvent(event);
		}
	}//initiateLogin

}//class PreAuthState
