/*
 * Sorts RuleGroup objects by ascending getOrder(). The untyped compare casts both arguments, so
 * passing any other type throws ClassCastException.
 */
package za.velretro.com.config;

import java.util.Comparator;

import za.velretro.com.e.diagnostics.RuleGroup;

final class ConditionOrderComparator implements Comparator {
    final InrConfigParser parser;

    ConditionOrderComparator(InrConfigParser inrConfigParser) {
        this.parser = inrConfigParser;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        return compare((RuleGroup) obj, (RuleGroup) obj2);
    }

    /**
     * Equal orders give 0. Because Collections.sort is stable, groups that share an order keep
     * their document order.
     */
    public final int compare(RuleGroup ruleGroup, RuleGroup ruleGroup2) {
        if (ruleGroup.getOrder() > ruleGroup2.getOrder()) {
            return 1;
        }
        if (ruleGroup.getOrder() < ruleGroup2.getOrder()) {
            return -1;
        }
        return 0;
    }
}
