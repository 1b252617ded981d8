package za.velretro.com.conn.mds;

import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import za.velretro.com.conn.ConnectionInfo;
import za.velretro.com.service.ServiceLocator;
import za.velretro.com.state.NetworkType;

/**
 * This class stores the cell network and device information of a
 * Mobile Data Service (MDS) connection.
 */
public final class CellNetworkInfo extends ConnectionInfo {

	private String cellId;
	private String simOperator;
	private String networkCountryIso;
	private String deviceId;
	private String simOperatorName;
	private String subscriberId;
	private boolean roaming;
	private int mdsNetworkType;

    private String connectionId;

	public CellNetworkInfo(String connectionProviderId) {

		super(NetworkType.MDS);
        this.connectionId = connectionProviderId;

        // If no TelephonyManager is available, every field keeps its default: null strings, zero
        // network type and not roaming.
        TelephonyManager tm = ServiceLocator.getTelephonyManagerInstance();
        if(tm != null) {
            final CellLocation location = tm.getCellLocation();

            // A null location becomes an empty cell id, so callers can tell "no location" apart
            // from "no telephony service", which leaves it null.
            if (location == null) {
                cellId = "";
            } else if (location.getClass().equals(GsmCellLocation.class)) {
                // GSM reports the cell id and CDMA reports the base station id, both turned into
                // decimal strings.
                cellId = Integer.toString(((GsmCellLocation) location).getCid());
            } else if (location.getClass().equals(CdmaCellLocation.class)) {
                cellId = Integer.toString(((CdmaCellLocation) location).getBaseStationId());
            }


            networkCountryIso = tm.getNetworkCountryIso();
            deviceId = tm.getDeviceId();
            subscriberId = tm.getSubscriberId();
            simOperator = tm.getSimOperator();
            simOperatorName = tm.getSimOperatorName();
            // This holds the raw TelephonyManager network type constant, separate from the
            // NetworkType.MDS passed to the superclass.
            mdsNetworkType = tm.getNetworkType();
            roaming = tm.isNetworkRoaming();
        }
	}

	/**
	 * @return the cellId
	 */
	public final String getCellId() {

		return cellId;
	}

	/**
	 * @return the deviceId
	 */
	public final String getDeviceId() {

		return deviceId;
	}

	/**
	 * @return the mdsNetworkType
	 */
	public final int getMdsNetworkType() {

		return mdsNetworkType;
	}

	/**
	 * @return the networkCountryIso
	 */
	public final String getNetworkCountryIso() {

		return networkCountryIso;
	}

	/**
	 * @return the simOperator
	 */
	public final String getSimOperator() {

		return simOperator;
	}

	/**
	 * @return the simOperatorName
	 */
	public final String getSimOperatorName() {

		return simOperatorName;
	}

	/**
	 * @return the subscriberId
	 */
	public final String getSubscriberId() {

		return subscriberId;
	}


	/**
	 * @return the roaming Status: true if the user is roaming, false if the user
	 *         is not roaming.
	 */
	public final boolean isRoaming() {

		return roaming;
	}
}
