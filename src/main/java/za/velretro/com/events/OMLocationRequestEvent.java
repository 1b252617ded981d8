/*
 * Event carrying location update settings, either interval timings or a displacement, plus the
 * mono flag.
 */
package za.velretro.com.events;

public class OMLocationRequestEvent extends OMEvent {

	private int fastestInterval;
	private int interval;
	private boolean monoUpdate;
	private float displacement;
	
	public OMLocationRequestEvent(int fastestInterval, int interval, boolean mono) {
		this.fastestInterval = fastestInterval;
		this.interval = interval;
		this.monoUpdate = mono;
	}
	
	/**
	 * Displacement-based form; both intervals stay 0 here, just as displacement stays 0.0 in the
	 * interval-based form.
	 */
	public OMLocationRequestEvent(float displacement, boolean mono) {
		this.displacement = displacement;
		this.monoUpdate = mono;
	}
	
	public float getDisplacement() {
		return displacement;
	}

	public int getFastestInterval() {
		return fastestInterval;
	}

	public int getInterval() {
		return interval;
	}

	public boolean isMonoUpate() {
		return monoUpdate;
	}	
	
}
