package za.velretro.com.e.diagnostics;

/** The type of a rule group.
  */
public enum RuleCategory {
	/**
	 * One category per rule group, as set in the RuleGroup constructor.
	 */
	CONFIDENCE, STATE, ERROR, AUTH, NETWORK
}
