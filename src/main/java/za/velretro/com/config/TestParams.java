/*
 * Holds test parameters: manual settings plus three untyped lists. The getters return the lists
 * themselves, so a caller that changes one changes this object.
 */
package za.velretro.com.config;

import java.util.ArrayList;

public final class TestParams {

	protected ManualTestParams manualTestParams;
	private ArrayList applicationList = new ArrayList();
	private ArrayList rangeList = new ArrayList();
	private ArrayList paramList = new ArrayList();

	public final ArrayList getApplicationList() {

		return this.applicationList;
	}

	public final ManualTestParams getManualTestParams() {

		return this.manualTestParams;
	}

	public final ArrayList getParamList() {

		return this.paramList;
	}

	public final ArrayList getRangeList() {

		return this.rangeList;
	}
}
