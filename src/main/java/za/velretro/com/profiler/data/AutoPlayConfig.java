/*
 * Holds a replay string and the PlayAction to run; both are set in the constructor and only read
 * afterwards.
 */
package za.velretro.com.profiler.data;

public final class AutoPlayConfig {

	private PlayAction autoPlayAction;

	private String replay; 
	
	public AutoPlayConfig(String replay, PlayAction playAction) {
		this.replay = replay;
		this.autoPlayAction = playAction;
	}
	
	public PlayAction getFhisAutoPlayAction() {
		return this.autoPlayAction;
	}
	
	public String getReplay() {
		return this.replay;
	}
	
}
