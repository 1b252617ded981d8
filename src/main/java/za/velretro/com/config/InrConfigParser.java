/*
 * Parses an INR rules file into ordered condition groups and a trie of expressions, then maps a
 * connection's confidence, auth, state, error and network values to a MessageResource. Each group
 * element under Conditions becomes a RuleGroup of one RuleCategory, filled from its children, and
 * the group list is sorted by order when Conditions closes. Each Expr then becomes a trie path
 * with one key per group, using wildcard prefixes for groups it skips, and ends in a leaf holding
 * its resource. getINRResource walks the groups in the same order and returns the deepest leaf on
 * the path that matches.
 */
package za.velretro.com.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import za.velretro.com.Util.StringUtils;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.e.diagnostics.ConnectionSummary;
import za.velretro.com.e.diagnostics.MessageResource;
import za.velretro.com.e.diagnostics.ResourceNode;
import za.velretro.com.e.diagnostics.RuleCategory;
import za.velretro.com.e.diagnostics.RuleGroup;
import za.velretro.com.e.diagnostics.TrieNode;

public final class InrConfigParser extends XmlConfigReader {
    private final String inrTag = "INR";
    private final String conditionsTag = "Conditions";
    private final String authMethodsTag = "AuthMethods";
    private final String authMethodTag = "AuthMethod";
    private final String orderAttr = "order";
    private final String nameAttr = "name";
    private final String opAttr = "op";
    private final String valAttr = "val";
    private final String confidencesTag = "Confidences";
    private final String confidenceTag = "Confidence";
    private final String errorsTag = "Errors";
    private final String errorTag = "Error";
    private final String networkNamesTag = "NetworkNames";
    private final String networkNameTag = "NetworkName";
    private final String statesTag = "States";
    private final String stateTag = "State";
    private final String expressionsTag = "Expressions";
    private final String exprTag = "Expr";
    private final String criteriaAttr = "criteria";
    private final String annResIdAttr = "annResId";
    private final String msgResIdAttr = "msgResId";
    private final String[] conditionsPath = {"INR", "Conditions"};
    private final String[] authMethodsPath = {"INR", "Conditions", "AuthMethods"};
    private final String[] authMethodPath = {"INR", "Conditions", "AuthMethods", "AuthMethod"};
    private final String[] confidencesPath = {"INR", "Conditions", "Confidences"};
    private final String[] confidencePath = {"INR", "Conditions", "Confidences", "Confidence"};
    private final String[] errorsPath = {"INR", "Conditions", "Errors"};
    private final String[] errorPath = {"INR", "Conditions", "Errors", "Error"};
    private final String[] statesPath = {"INR", "Conditions", "States"};
    private final String[] statePath = {"INR", "Conditions", "States", "State"};
    private final String[] networkNamesPath = {"INR", "Conditions", "NetworkNames"};
    private final String[] networkNamePath = {"INR", "Conditions", "NetworkNames", "NetworkName"};
    private final String[] exprPath = {"INR", "Expressions", "Expr"};
    /**
     * Holds the RuleGroups, in ascending order once Conditions has closed. Trie depth follows list
     * position, so both building and lookup depend on this order.
     */
    private ArrayList conditions = null;
    /**
     * The group being filled: set at each group's start tag and appended to conditions at its end
     * tag.
     */
    private RuleGroup currentCondition = null;
    /**
     * Root of the expression trie; each level below it stands for one condition group in sorted
     * order.
     */
    private TrieNode conditionTree = null;

    public InrConfigParser() {
        this.conditions = new ArrayList();
        this.conditionTree = new TrieNode("root");
    }

    /**
     * Returns the order of the first group that recognises the identifier, or -1 when none does,
     * which sorts unknown criteria ahead of all known ones. Only groups already appended can
     * match, so Expressions must come after Conditions in the file.
     */
    private int findOrder(String identifier) {
        Iterator it = this.conditions.iterator();
        while (it.hasNext()) {
            RuleGroup ruleGroup = (RuleGroup) it.next();
            if (ruleGroup != null && ruleGroup.hasIdentifier(identifier) != null) {
                return ruleGroup.getOrder();
            }
        }
        return -1;
    }

    private static String getNameAttribute(XmlPullParser xmlPullParser) {
        return xmlPullParser.getAttributeValue(null, "name");
    }

    /**
     * Gives the wildcard trie key used when a group has no value for its argument. Building and
     * lookup both call this mapping, so changing a prefix affects both together.
     */
    private static String typeToPrefix(RuleCategory ruleCategory) {
        switch (ruleCategory) {
            case CONFIDENCE:
                return "Cn";
            case STATE:
                return "Sn";
            case AUTH:
                return "An";
            case ERROR:
                return "En";
            case NETWORK:
                return "An";
            default:
                return "";
        }
    }

    private static String getValAttribute(XmlPullParser xmlPullParser) {
        return xmlPullParser.getAttributeValue(null, "val");
    }

    private static String getOpAttribute(XmlPullParser xmlPullParser) {
        return xmlPullParser.getAttributeValue(null, "op");
    }

    private static String getOrderAttribute(XmlPullParser xmlPullParser) {
        return xmlPullParser.getAttributeValue(null, "order");
    }

    /**
     * Walks the groups in sorted order. For each group it takes the key that hasValue returns for
     * the matching argument, or the group's wildcard prefix if there is none, and follows that key
     * one trie level down. Whenever the node reached has a leaf, its resource replaces the earlier
     * one, so a longer matching expression wins over a shorter one it extends. Returns null if
     * nothing matched; on an exception it returns whatever was found before it.
     */
    public final MessageResource getINRResource(String confidence, String auth, String state, String error, String network) {
        MessageResource messageResource = null;
        try {
            Iterator it = this.conditions.iterator();
            TrieNode trieNode = null;
            while (it.hasNext()) {
                RuleGroup ruleGroup = (RuleGroup) it.next();
                RuleCategory ruleCategory = ruleGroup.getType();
                String hasValue;
                switch (ruleCategory) {
                    case CONFIDENCE:
                        hasValue = ruleGroup.hasValue(confidence);
                        break;
                    case STATE:
                        hasValue = ruleGroup.hasValue(state);
                        break;
                    case AUTH:
                        hasValue = ruleGroup.hasValue(auth);
                        break;
                    case ERROR:
                        hasValue = ruleGroup.hasValue(error);
                        break;
                    case NETWORK:
                        hasValue = ruleGroup.hasValue(network);
                        break;
                    default:
                        hasValue = null;
                        break;
                }
                // Unmatched categories fall back to their wildcard prefix
                if (hasValue == null) {
                    hasValue = typeToPrefix(ruleCategory);
                }
                // Until some node has been reached, each group is looked up at the root, so a miss
                // on the first group lets the next group start the path. After that, a miss ends
                // the walk.
                if (trieNode == null) {
                    trieNode = this.conditionTree.lookup(hasValue);
                } else {
                    trieNode = trieNode.lookup(hasValue);
                    if (trieNode == null) {
                        break;
                    }
                }
                // Example: with Confidence at order 1 and State at order 2, and leaves at Cn and
                // at Cn then Sn, a lookup where both values miss returns the Sn leaf's resource.
                if (trieNode != null && trieNode.getLeafNode() != null) {
                    messageResource = trieNode.getLeafNode().getResource();
                }
            }
        } catch (Exception e) {
            AppLogger.error("INPRConfig", "Exception:", e.getMessage());
        }
        return messageResource;
    }

    public final MessageResource getINRResource(ConnectionSummary connectionSummary) {
        // The summary's status field becomes the state argument and its errorCode becomes the
        // error argument.
        return getINRResource(connectionSummary.confidence, connectionSummary.auth, connectionSummary.status, connectionSummary.errorCode, connectionSummary.network);
    }

    @Override // za.velretro.com.config.XmlConfigReader
    final boolean processXml(XmlPullParser xmlPullParser) throws XmlPullParserException {
        switch (xmlPullParser.getEventType()) {
            case XmlPullParser.START_TAG:
                if (isCurrentPath(this.authMethodsPath)) {
                    // A group start tag opens a new RuleGroup. It gets the element's order
                    // attribute as a string and the category that the element name fixes.
                    this.currentCondition = new RuleGroup(getOrderAttribute(xmlPullParser), RuleCategory.AUTH);
                    return true;
                } else if (isCurrentPath(this.authMethodPath)) {
                    // Each child adds its name, val and op attributes to the open group as read,
                    // with null for any that is absent.
                    this.currentCondition.add(getNameAttribute(xmlPullParser), getValAttribute(xmlPullParser), getOpAttribute(xmlPullParser));
                    return true;
                } else if (isCurrentPath(this.confidencesPath)) {
                    getOrderAttribute(xmlPullParser);
                    this.currentCondition = new RuleGroup(getOrderAttribute(xmlPullParser), RuleCategory.CONFIDENCE);
                    return true;
                } else if (isCurrentPath(this.confidencePath)) {
                    this.currentCondition.add(getNameAttribute(xmlPullParser), getValAttribute(xmlPullParser), getOpAttribute(xmlPullParser));
                    return true;
                } else if (isCurrentPath(this.errorsPath)) {
                    getOrderAttribute(xmlPullParser);
                    this.currentCondition = new RuleGroup(getOrderAttribute(xmlPullParser), RuleCategory.ERROR);
                    return true;
                } else if (isCurrentPath(this.errorPath)) {
                    this.currentCondition.add(getNameAttribute(xmlPullParser), getValAttribute(xmlPullParser), getOpAttribute(xmlPullParser));
                    return true;
                } else if (isCurrentPath(this.statesPath)) {
                    getOrderAttribute(xmlPullParser);
                    this.currentCondition = new RuleGroup(getOrderAttribute(xmlPullParser), RuleCategory.STATE);
                    return true;
                } else if (isCurrentPath(this.statePath)) {
                    this.currentCondition.add(getNameAttribute(xmlPullParser), getValAttribute(xmlPullParser), getOpAttribute(xmlPullParser));
                    return true;
                } else if (isCurrentPath(this.networkNamesPath)) {
                    getOrderAttribute(xmlPullParser);
                    this.currentCondition = new RuleGroup(getOrderAttribute(xmlPullParser), RuleCategory.NETWORK);
                    return true;
                } else if (isCurrentPath(this.networkNamePath)) {
                    this.currentCondition.add(getNameAttribute(xmlPullParser), getValAttribute(xmlPullParser), getOpAttribute(xmlPullParser));
                    return true;
                } else if (!isCurrentPath(this.exprPath)) {
                    return true;
                } else {
                    // criteria lists group identifiers joined by .AND.; msgResId and annResId are
                    // passed to MessageResource in that order.
                    String attributeValue = xmlPullParser.getAttributeValue(null, "criteria");
                    String attributeValue2 = xmlPullParser.getAttributeValue(null, "annResId");
                    String attributeValue3 = xmlPullParser.getAttributeValue(null, "msgResId");
                    MessageResource messageResource = new MessageResource(attributeValue3, attributeValue2);
                    // An Expr without criteria adds nothing to the trie.
                    if (StringUtils.isNullOrEmpty(attributeValue)) {
                        return true;
                    }
                    // Spaces are removed before splitting, so "A .AND. B" and "A.AND.B" both give
                    // the criteria A and B.
                    String[] criteria = attributeValue.replace(" ", "").trim().split(".AND.");
                    // Sort the criteria by the order of their condition groups
                    for (int i = 0; i < criteria.length; i++) {
                        String current = criteria[i];
                        int order = findOrder(current);
                        // Swaps each criterion toward the front past earlier ones whose group
                        // order is higher. For example, criteria B then A at orders 2 and 1 become
                        // A, B when i is 1.
                        for (int j = i - 1; j >= 0; j--) {
                            String previous = criteria[j];
                            if (order < findOrder(previous)) {
                                criteria[j + 1] = previous;
                                criteria[j] = current;
                            }
                        }
                    }
                    TrieNode trieNode = null;
                    // Counts trie levels already placed, which is the number of sorted groups
                    // consumed so far.
                    int depth = 0;
                    for (int i = 0; i < criteria.length; i++) {
                        int order = findOrder(criteria[i]);
                        // Orders are taken as 1-based positions in the sorted group list; for a
                        // criterion at order 3 and trie depth 0, groups at indexes 0 and 1 are filled
                        // with their wildcard before it.
                        if (order > depth + 1) {
                            // Fill skipped condition groups with their wildcard prefix
                            for (int j = depth; j < order - 1; j++) {
                                // Fill keys come from conditions by list index, which lines up
                                // with order only when the sorted orders run 1, 2, 3 and so on
                                // without gaps.
                                String typeToPrefix = typeToPrefix(((RuleGroup) this.conditions.get(j)).getType());
                                // The first fill hangs off the root when nothing has been placed
                                // yet. For example, criteria at orders 1 and 3 give the path first
                                // criterion, wildcard of group index 1, then the order-3
                                // criterion.
                                trieNode = trieNode == null ? this.conditionTree.insert(typeToPrefix) : trieNode.insert(typeToPrefix);
                                depth++;
                            }
                            if (trieNode == null) {
                                continue;
                            }
                        } else if (trieNode == null) {
                            // A first criterion with order 1, 0 or -1 needs no fill and goes
                            // directly under the root.
                            trieNode = this.conditionTree.insert(criteria[i]);
                            depth++;
                            continue;
                        }
                        // Otherwise the criterion goes one level below the last node, including
                        // right after a wildcard fill.
                        trieNode = trieNode.insert(criteria[i]);
                        depth++;
                    }
                    if (trieNode != null) {
                        // Groups after the last criterion get no wildcard, so the leaf sits at the
                        // level of the highest criterion, where a lookup finds it on the way down.
                        trieNode.addLeaf(new ResourceNode(messageResource));
                    }
                    return true;
                }
            case XmlPullParser.END_TAG:
                if (isCurrentPath(this.authMethodsPath) || isCurrentPath(this.confidencesPath) || isCurrentPath(this.errorsPath) || isCurrentPath(this.statesPath) || isCurrentPath(this.networkNamesPath)) {
                    // Closing a group element appends the open RuleGroup, so groups enter the list
                    // in document order before sorting.
                    this.conditions.add(this.currentCondition);
                    return true;
                } else if (!isCurrentPath(this.conditionsPath)) {
                    return true;
                } else {
                    // Sorting once at the closing Conditions tag fixes the group order that trie
                    // depths and lookups rely on.
                    Collections.sort(this.conditions, new ConditionOrderComparator(this));
                    return true;
                }
            default:
                return true;
        }
    }
}
