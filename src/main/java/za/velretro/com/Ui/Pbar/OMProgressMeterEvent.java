package za.velretro.com.Ui.Pbar;

import za.velretro.com.events.OMEvent;

/**
 * Event used to publish progress while the connection is establishing itself
 */

public class OMProgressMeterEvent extends OMEvent {

	int progressValue;

	/**
	 * Carries a progress value in the range 0 to 100 as computed by
	 * ConnectionProgress.doProgressUpdate.
	 */
	public OMProgressMeterEvent(int value) {
		progressValue = value;
	}
	public int getProgreseValue(){
		return progressValue;
	}
}
