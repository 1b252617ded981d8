/*
 * Groups conditions of one RuleCategory under an order number, keyed by identifier; callers look
 * up a condition by identifier or find which identifier tests for equality with a value.
 */
package za.velretro.com.e.diagnostics;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import za.velretro.com.Util.NumberParser;

public final class RuleGroup {
	private int order;
	private RuleCategory type;
	private HashMap rules = new HashMap();
	
	public RuleGroup(String stringOrder, RuleCategory ctype) {
		order = NumberParser.getInteger(stringOrder);
		type = ctype;
	}
	
	public final void add(String identifier, String value, String operator) {
		// The first condition added for an identifier wins; later adds with the same identifier
		// are ignored.
		if (!rules.containsKey(identifier)) {
			rules.put(identifier, new Condition(this,operator,value));
		}
	}
	
	public final int getOrder() {
		return order;
	}

	public final RuleCategory getType() {
		return type;
	}

	public final Condition hasIdentifier(String identifier) {
		if (rules.containsKey(identifier)) {
			return (Condition)rules.get(identifier);
		} else {
			return null;
		}
	}
	
	public final String hasValue(String value) {
		for (Map.Entry entry : (Set<Map.Entry>) rules.entrySet()) {
			String key = (String) entry.getKey();
			Condition condition = (Condition) entry.getValue();
			// Only EQ conditions match; when several match, the identifier returned depends on
			// HashMap iteration order.
			if (condition.getOperator().equals("EQ") && condition.getValue().equals(value)) {
				return key;
			}
		}
		return null;
	}
	
}
