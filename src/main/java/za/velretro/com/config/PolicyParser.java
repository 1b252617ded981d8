/*
 * Builds per-network rules and Wi-Fi session limit settings from a CMPolicy document, one Policy
 * element at a time. A Network.Name under an InList condition creates a NetworkRule keyed by that
 * name. Later Method elements in the same Policy set flags on that rule, and Parameter elements
 * set its rename or annotation. Policies without such a rule feed session timeout settings
 * instead. Those settings are written straight into the WiFiSessionLimit taken from
 * CMPolicyManager at construction, so parsing changes that shared object as it goes.
 */
package za.velretro.com.config;

import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import za.velretro.com.policy.CMPolicyManager;
import za.velretro.com.policy.WiFiSessionLimit;

public final class PolicyParser extends XmlConfigReader {
	/**
	 * Maps each network name to its NetworkRule; a repeated name replaces the earlier rule.
	 */
	HashMap rulesByNetwork;

	public PolicyParser() {

		this.wifiSessionLimit = CMPolicyManager.getInstance()
				.getWIFISessionLimit();

		// initialize rules map
		this.rulesByNetwork = new HashMap();
	}

	@Override
	final boolean processXml(XmlPullParser parser) throws XmlPullParserException {

		switch (parser.getEventType()) {

		case XmlPullParser.START_TAG:

			// Resetting here keeps a rule from one Policy from receiving the methods of the next.
			// Example: a Policy whose Criteria holds an InList Condition with Network.Name Cafe,
			// followed by an ActionList with Method SortToTop, works in two steps. The Cafe rule
			// is created when Network.Name closes, and sortToTop is set when Method opens. If
			// ActionList came first, the method would see no rule.
			if (this.isCurrentPath(policyElementPath)) {

				// each Policy element starts without a network rule
				this.currentRule = null;
			} else if (this.isCurrentPath(conditionPath)) {

				// extract field information
				this.currentOperator = parser.getAttributeValue(null,
						this.operatorTag);
			} else if (this.isCurrentPath(methodPath)) {

				this.currentMethodName = parser.getAttributeValue(null,
						this.nameTag);

				// Flag methods need a rule created earlier in this Policy. With several
				// Network.Name elements, only the last-created rule receives them.
				if (this.currentRule != null) {

					// update rule
					if (this.currentMethodName.equals(this.sortToTopName)) {
						this.currentRule.setSortToTop(true);
					} else if (this.currentMethodName
							.equals(this.doNotShowName)) {
						this.currentRule.setDoNotShow(true);
					} else if (this.currentMethodName
							.equals(this.disableAutoConnectName)) {
						this.currentRule.setDisableAutoConnect(true);
					} else if (this.currentMethodName
							.equals(this.showAsDisabledName)) {
						this.currentRule.setShowAsDisabled(true);
					} else if (this.currentMethodName
							.equals(this.disableAllOthersName)) {
						this.currentRule.setDisableOthers(true);
					}
				}

				// Session methods apply whether or not a rule exists. WarnSessionTimeout enables
				// the timeout with a warning; WarnDisconnectSessionTimeout enables it without one.
				if (this.currentMethodName
						.equals(this.warnSessionTimeoutName)) {
					this.timeoutEnabled = true;
					this.warnTimeout = true;
					this.wifiSessionLimit.setTimeoutEnabled(timeoutEnabled);
					this.wifiSessionLimit.setWarntimeout(warnTimeout);
				} else if (this.currentMethodName
						.equals(this.warnDisconnectTimeoutName)) {
					this.timeoutEnabled = true;
					this.warnTimeout = false;
					this.wifiSessionLimit.setTimeoutEnabled(timeoutEnabled);
					this.wifiSessionLimit.setWarntimeout(warnTimeout);
				}
			} else if (this.isCurrentPath(parameterPath)) {

				this.currentParamName = parser.getAttributeValue(null,
						this.nameTag);
			}
			break;

		case XmlPullParser.END_TAG:

			// handle </Event> tag
			if (this.isCurrentPath(policyPath)) {
				this.currentEvent = this.getText();
			} else if (this.isCurrentPath(networkNamePath)) {

				// add record if operator is InList
				if (this.currentOperator.equals(this.inListName)) {

					// create rule and store in map
					this.currentRule = new NetworkRule(this, this.getText());
					// The text becomes the map key, and currentRule points at the new rule so the
					// following Method and Parameter elements of this Policy update it. Any other
					// operator creates no rule.
					this.rulesByNetwork
							.put(this.currentRule.networkName, this.currentRule);
				}
			} else if (this.isCurrentPath(parameterPath)) {

				// get parameter value
				String value = this.getText();

				// With a rule, only Rename with NetworkName and Annotate with Annotation are used,
				// and other parameters are dropped. Without a rule, the value goes to the session
				// settings.
				if (this.currentRule != null) {

					if (this.currentMethodName.equals(this.renameName)
							&& this.currentParamName
									.equals(this.networkNameName)) {
						this.currentRule.setRenamedNetwork(value);
					} else if (this.currentMethodName
							.equals(this.annotateName)
							&& this.currentParamName
									.equals(this.annotationName)) {
						this.currentRule.setAnnotation(value);
					}
				} else {

					// Values are passed on as raw text, with no conversion.
					if (this.currentParamName.equals(this.sessionTimeoutName)) {
						this.sessionTimeout = value;
						this.wifiSessionLimit
								.setSessionTimeout(sessionTimeout);
					} else if (this.currentParamName
							.equals(this.warnBeforeName)) {
						this.warnBefore = value;
						this.wifiSessionLimit.setWarnbefore(warnBefore);
					} else if (this.currentParamName
							.equals(this.userMessageName)) {
						this.userMessageId = value;
						this.wifiSessionLimit
								.setWarningMessageId(userMessageId);
					}

				}
			}
			break;
		}
		return true;
	}

	// policy element structure
	private final String cmPolicyTag = "CMPolicy";
	private final String eventTag = "Event";
	private final String policyTag = "Policy";
	private final String criteriaTag = "Criteria";
	private final String conditionTag = "Condition";
	private final String operatorTag = "Operator";
	private final String networkNameTag = "Network.Name";
	private final String actionListTag = "ActionList";
	private final String methodTag = "Method";
	private final String nameTag = "Name";
	private final String parameterTag = "Parameter";
	private final String[] policyPath = { cmPolicyTag, policyTag, eventTag };
	private final String[] conditionPath = { cmPolicyTag, policyTag,
			criteriaTag, conditionTag };
	private final String[] networkNamePath = { cmPolicyTag, policyTag,
			criteriaTag, conditionTag, networkNameTag };
	private final String[] methodPath = { cmPolicyTag, policyTag, actionListTag,
			methodTag };
	private final String[] parameterPath = { cmPolicyTag, policyTag,
			actionListTag, methodTag, parameterTag };
	private final String[] policyElementPath = { cmPolicyTag, policyTag };
	private final String sortToTopName = "SortToTop";
	private final String disableAllOthersName = "DisableAllOtherConnections";
	private final String renameName = "Rename";
	private final String networkNameName = "NetworkName";
	private final String disableAutoConnectName = "DisableAutoConnect";
	private final String doNotShowName = "DoNotShow";
	private final String showAsDisabledName = "ShowAsDisabled";
	private final String inListName = "InList";
	private final String networkScanName = "NetworkScan";
	private final String annotateName = "Annotate";
	private final String annotationName = "Annotation";

	private final String warnSessionTimeoutName = "WarnSessionTimeout";
	private final String warnDisconnectTimeoutName = "WarnDisconnectSessionTimeout";
	private final String userMessageName = "UserMessage";
	private final String sessionTimeoutName = "SessionTimeout";
	private final String warnBeforeName = "WarnBefore";

	// holds current field values
	private String currentEvent = "";
	private String currentOperator = "";
	private String currentMethodName = "";
	private String currentParamName = "";
	private NetworkRule currentRule;

	private String sessionTimeout;
	private String warnBefore;
	private String userMessageId;
	private boolean warnTimeout;
	private boolean timeoutEnabled;
	private WiFiSessionLimit wifiSessionLimit;

	/**
	 * Empties the rule map and switches off the timeout and warning on the shared session limit.
	 * Session timeout, warn-before and message id values set earlier are left as they were.
	 */
	public final void reset() {

		if (this.rulesByNetwork != null) {
			this.rulesByNetwork.clear();
		}

		wifiSessionLimit.setTimeoutEnabled(false);
		wifiSessionLimit.setWarntimeout(false);
	}
}
