/*
 * Runs on the progress thread and repeatedly asks the owner for the next value, writing it to the
 * shared static progress. It broadcasts the value as an OMProgressMeterEvent whenever the owner's
 * shouldBroadcast flag is set. The loop ends once progress reaches 100, and a cleared updating
 * flag forces 100 at once.
 */
package za.velretro.com.Ui.Pbar;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.bus.EventCenter;

final class ProgressUpdater implements Runnable {
	
	final ConnectionProgress owner;

	ProgressUpdater(ConnectionProgress instance){
		this.owner = instance;
	}
	
	@Override
	public final void run() {
		AppLogger.d("OM.ConnectionProgreseCalculator", "started updating prgress"+Integer.toString(ConnectionProgress.progress)+owner.updating);
		while (ConnectionProgress.progress < 100){
    		if(owner.updating)
    			ConnectionProgress.progress = owner.doProgressUpdate(); // advances to the next progress value
    		else
    			ConnectionProgress.progress = 100;
    		if(owner.shouldBroadcast){
    			AppLogger.d("OM.ConnectionProgreseCalculator", "broadcasted progress value of "+Integer.toString(ConnectionProgress.progress));
    			EventCenter.getInstance().broadcast(new OMProgressMeterEvent(ConnectionProgress.progress));
    			// The reset happens only after a broadcast of 100; if 100 is reached while
    			// shouldBroadcast is false, the loop exits without it.
    			if (ConnectionProgress.progress >= 100) {
    				//if the progress is = 100 reset to starting point 
    				ConnectionProgress.step = 0; 
    				
    				owner.ipObtained = false;
    				owner.connected = false;
    				// Clearing updating lets handleStatus start a new thread on the next
    				// connecting state.
    				owner.updating = false;
    				
            	}
			}
		}
	}
}
