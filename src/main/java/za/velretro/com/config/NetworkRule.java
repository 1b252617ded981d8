/*
 * Holds the display and connection flags that PolicyParser collects for one network name, which is
 * also this rule's key in the parser's rulesByNetwork map. Every boolean flag starts false. The
 * rename and annotation strings stay null unless a Rename or Annotate method supplies them. Only
 * doNotShow and sortToTop have getters.
 */
package za.velretro.com.config;

public final class NetworkRule {

	public final boolean getDoNoShow() {

		return this.doNotShow;
	}

	public final boolean getSortToTop() {

		return this.sortToTop;
	}

	public final void setAnnotation(String t) {

		this.annotation = t;
	}

	public final void setDisableAutoConnect(boolean t) {

		this.disableAutoConnect = t;
	}

	public final void setDisableOthers(boolean t) {

		this.disableOthers = t;
	}

	public final void setDoNotShow(boolean t) {

		this.doNotShow = t;
	}

	public final void setRenamedNetwork(String t) {

		this.renamedNetwork = t;
	}

	public final void setShowAsDisabled(boolean t) {

		this.showAsDisabled = t;
	}

	public final void setSortToTop(boolean t) {

		this.sortToTop = t;
	}

	public NetworkRule(PolicyParser owner, String networkName) {
		this.owner = owner;

		// set default values
		this.sortToTop = false;
		this.disableAutoConnect = false;
		this.doNotShow = false;
		this.showAsDisabled = false;
		this.networkName = networkName;
	}

	// owner policy parser
	final PolicyParser owner;

	// rule fields
	String networkName;
	private String renamedNetwork;
	private String annotation;
	private boolean sortToTop;
	private boolean disableAutoConnect;
	private boolean doNotShow;
	private boolean showAsDisabled;
	private boolean disableOthers;
}
