/*
 * Holds the type and id of an auto-play action; the fields are public and are also exposed through
 * getters.
 */
package za.velretro.com.profiler.data;

public final class PlayAction {
	
	public String actionType;
	public String actionId;

	public PlayAction(String actionType, String actionid) {
		this.actionType = actionType;
		this.actionId = actionid;
	}
	
	public String getAutoPlayActionType() {
		return this.actionType;
	}
	
	public String getAutpPlayActionId() {
		return this.actionId;
	}

}
