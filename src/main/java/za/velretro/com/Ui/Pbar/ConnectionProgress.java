package za.velretro.com.Ui.Pbar;

import android.content.Context;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.SafeThread;
import za.velretro.com.bus.EventCenter;
import za.velretro.com.conn.ConnectionManager;
import za.velretro.com.events.OMConnectionProgressEvent;
import za.velretro.com.netassess.ActiveNetworkInfo;
import za.velretro.com.netassess.NetworkService;
import za.velretro.com.state.ConnectionState;

/**
 * Turns connection state events into a stepped progress value from 0 to 100 that a background
 * thread broadcasts as OMProgressMeterEvent.
 */
public final class ConnectionProgress {
	
	private NetworkService networkMonitor;
	private ConnectionManager networkManager;
	
	/**
	 * Static step and progress are shared with ProgressUpdater, and only one updater thread may
	 * run at a time.
	 */
	static int step = 0;
	static int progress = 0;
	
	boolean updating; // true while the progress thread is running
	boolean ipObtained;
	boolean connected;
	private boolean stalled;
	boolean shouldBroadcast=true;
	
	ConnectionProgressReceiver connectionListener = new ConnectionProgressReceiver(this);
	ClosedEventReceiver closedListener = new ClosedEventReceiver(this);
	
	static ConnectionProgress instance;
	
	
	/**
	 * Singleton method
	 * @return the shared ConnectionProgress instance
	 */
	public static ConnectionProgress getInstance(){
		// Not synchronized, so the first call should come from a single thread.
		if(instance == null)
		{
			instance = new ConnectionProgress();
		}
		return instance;
	}
	
	/**
	 * Subscribes before reading the current Wi-Fi state, so a state change that arrives during the
	 * check is still seen.
	 */
	public final void init(Context context) {
		EventCenter bus = EventCenter.getInstance();
		bus.subscribe(OMConnectionProgressEvent.class, connectionListener);
		bus.subscribe(OMConProgressClosedEvent.class, closedListener);
		networkMonitor = NetworkService.getInstance(); 
		networkManager = ConnectionManager.getInstance(context);
		/*
		 * Check if the active wifi network is in a connecting state and start
		 * the progress if required.
		 */
		if (networkManager.isWifiEnabled()) {
        	ActiveNetworkInfo wifiInfo = networkMonitor.getActiveNetworkInfo();
        	if (wifiInfo != null) {
        		handleStatus(wifiInfo.getNetwork().getConnectionStatus());
        	} 
		}
	}
	
	/**
	 * Records the intermediate states and starts progress on states which are considered connecting states. 
	 * LOGGING_IN, CHECKING_CONNECTIVITY, RECEIVED_IP, CONNECTING, AUTHENTICATING, LINK_CONNECTING etc.
	 */
	final void handleStatus(ConnectionState state) {
		// Connecting states start the updater once; connected states only set flags that the
		// running updater reads on its next step.
		switch(state){
		case LINK_CONNECTING:
		case CONNECTING:
		case AUTHENTICATING:
			if(!updating){ //only a single instance of the thread must be running. 
				startProgress();
			}
			break;
		case RECEIVED_IP:
			ipObtained = true;
			if(!updating){
				startProgress();
			}
			break;
		case OBTAINING_IP:
			ipObtained =true;
			if(!updating)
				startProgress();
			break;
		case CHECKING_CONNECTVITY:
		case LOGGING_IN:
			if(!updating)
				startProgress();
			break;
		case AMION_FAILED:
		case CONNECTED_WALLED:
		case LINK_LOCAL:
			connected=true;
			break;
		case CONNECTED:
			connected=true;
			break;
		default:break;
		
		}
	}
	
	private void startProgress(){
		// Resets the shared counters before the thread starts so that it does not see 100 left
		// over from a previous run and exit at once.
		progress = 0;
		step=0;
		updating = true;
		AppLogger.i("OM.ConnectionProgreseCalculator","starting progress bar");
		new SafeThread(new ProgressUpdater(this), "OM.Net.showConnectionProgress").start();
	}

	
	/**
	 * Advances the progress by one step and returns the new progress value.
	 * Called repeatedly from the progress thread; may sleep between steps.
	 */
	public final int doProgressUpdate(){
		// Each call advances one step, and each step is worth 5 percent. Once step passes 20, the
		// value is pinned to 100, which ends the updater loop.
		if(step<=20)
			step++;
		else {
			shouldBroadcast=true;
			progress = 100;
			return this.progress;
		}
		// Step 17 is a holding point. Without an IP address, step goes back to 16 at 80 percent
		// and nothing is broadcast, so the bar waits there until an IP is obtained.
		if(step==17){ // waiting for a connection at this point
			stalled=false;
			if(!ipObtained){ // if IP not obtained start at step 16
				step =16;
				shouldBroadcast=false;
				progress =80;
			}
			else{
				shouldBroadcast=true;
				step =17;
				progress = 85;				
			}
			} 
		else if (!connected && stalled){
			try {
				Thread.sleep(1000);
		    } catch(InterruptedException e) {
		    	e.printStackTrace();
		    }
			progress =step*5;
		}
		else if (step <10 && ipObtained && !connected){
			stalled =true;
			try {
				Thread.sleep(1000);
		    } catch(InterruptedException e) {
		    	e.printStackTrace();
		    }
			progress =step*5;
		}
		else if(connected && step <18){
			progress = 90;
			step=18;
		}
		else if(connected && step ==20){
			progress =100;
			shouldBroadcast=true;
		}
		else if(step==1){
			progress = 5;
		}
		else{
			// At step 19 without a connection, step drops back to 18 and broadcasts stop, so the
			// bar holds near 90 percent until the connection is made.
			if(step ==19){
				if(!connected){
					shouldBroadcast=false;
					step=18;
				}else shouldBroadcast=true;
			try {
				Thread.sleep(100);
		    } catch(InterruptedException e) {
		    	e.printStackTrace();
		    }
			progress =step*5;
		}
			else{
			// The normal pace is one step every 2 seconds. For example, step 8 gives 40 percent
			// after about 16 seconds.
			try {
				Thread.sleep(2000);
		    } catch(InterruptedException e) {
		    	e.printStackTrace();
		    }
			progress =step*5;
		}
	
		}
		return progress;
	}
}
