/*
 * Holds one rule condition: a comparison operator, its value and a link back to the RuleGroup that
 * created it.
 */
package za.velretro.com.e.diagnostics;

public final class Condition {

	private String operator;
	final RuleGroup group;
	private String value;

	public Condition(RuleGroup owner, String op, String val) {
		group = owner;
		operator = op;
		value = val;
	}

	public final String getOperator() {
		return operator;
	}

	public final String getValue() {
		return value;
	}

}
