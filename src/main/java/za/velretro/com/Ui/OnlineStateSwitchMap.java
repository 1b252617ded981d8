/*
 * Maps each ConnectionLevel ordinal to an int label, ONLINE to 1 and all others to 0, for
 * switch-style lookups.
 */
package za.velretro.com.Ui;

import za.velretro.com.state.ConnectionLevel;

final class OnlineStateSwitchMap {

	static final int[] onlineStateMap = new int[ConnectionLevel.values().length];

	static {
		try {
			onlineStateMap[ConnectionLevel.ONLINE.ordinal()] = 1;
		} catch (NoSuchFieldError e1) {
			// intentionally empty
		}
	}

}
