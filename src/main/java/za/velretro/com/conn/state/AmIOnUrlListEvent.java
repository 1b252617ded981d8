package za.velretro.com.conn.state;

import java.util.ArrayList;

import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.state.ConnectionOrigin;

public final class AmIOnUrlListEvent extends NetworkConnectionEvent {

	private ArrayList amIOnUrlList;
	/**
	 * Tells whether this list is sent for a repeated amIOn check.
	 */
	private boolean retry;

	/**
	 * @param amIOnUrlList2
	 * @param connectionMode
	 * @param network
	 * @param retry
	 */
	public AmIOnUrlListEvent(ArrayList amIOnUrlList2,
							 ConnectionOrigin connectionMode, WiFiNetwork network, boolean retry) {

		super(connectionMode,network);
		amIOnUrlList = amIOnUrlList2;
        this.retry = retry;
	}

	/**
	 * @return the amIOnUrlList
	 */
	public final ArrayList getAmIOnUrlList() {

		return amIOnUrlList;
	}

    /**
     * @return true if this event is a retry of the amIOn check.
     */
    public final boolean isRetry() {
        return retry;
    }
}
