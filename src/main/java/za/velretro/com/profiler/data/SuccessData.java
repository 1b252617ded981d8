/*
 * Pairs an action id with an option value; only the action id has a getter.
 */
package za.velretro.com.profiler.data;

public final class SuccessData {

	String actionId;
	String value;

	public SuccessData(String actionId, String optionValue) {
		this.actionId = actionId;
		this.value = optionValue;
	}
	
	public String getActionid() {
		return this.actionId;
	}
	
}
