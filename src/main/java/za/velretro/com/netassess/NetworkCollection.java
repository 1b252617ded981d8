package za.velretro.com.netassess;

import java.util.ArrayList;
import java.util.Iterator;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.conn.mds.CellNetworkInfo;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.state.ConnectionState;

/**
 * This class maintains the seen list of WiFi networks, the active network and the mobile data network.<br><br>
 * Access to the list is guarded by a lock.
 */
public final class NetworkCollection
{
	/**
	 * The network list is guarded by lock; activeNetwork and mdsNetwork are read and written
	 * without it.
	 */
	private static final String TAG = "OM.NetworkCollection";
	ActiveNetworkInfo activeNetwork;
	CellNetworkInfo mdsNetwork;
	final Object lock = new Object();
	ArrayList networks = new ArrayList();

	NetworkCollection()
	{
	}

	/* Methods for debug / logging */
	private static String describeNetwork(WiFiNetwork network)
	{
		boolean security = network.requiresAuthentication();
		// Example: "Home<aa:bb-i>", where "i" means the network needs authentication and "o" means
		// it is open.
		String desc = String.format("%s<%s-%s>", network.ssid, network.bssid, (security) ? "i" : "o");

		if (network.getConnectionStatus() != ConnectionState.DISCONNECTED)
			desc += String.format("(%s)", network.getConnectionStatus());
		return desc;
	}

	final void clearActiveNetwork()
	{
		this.activeNetwork = null;
		AppLogger.d(TAG, "removed ActiveNetworkInfo");
	}

	/********* MDS ********/
	final void clearMdsNetwork()
	{
		if (this.mdsNetwork != null)
			this.mdsNetwork = null;
	}

	/**
	 * Clears the WiFi network collection.
	 */
	final void clearNetworks()
	{
		synchronized (this.lock)
		{
			this.networks.clear();
		}
	}

	/**
	 * Shallow copy: the new list holds the same WiFiNetwork objects and the same active and mobile
	 * info references.
	 */
	@Override
	protected final NetworkCollection clone()
	{
		synchronized (this.lock)
		{
			NetworkCollection clonedCollection = new NetworkCollection();
			clonedCollection.networks.addAll(this.networks);
			clonedCollection.activeNetwork = this.activeNetwork;
			clonedCollection.mdsNetwork = this.mdsNetwork;

			return clonedCollection;
		}
	}

	/**
	 * Gets the active network info.
	 * @return an <code>ActiveNetworkInfo</code> object.
	 */
	public final ActiveNetworkInfo getActiveNetworkInfo()
	{
		return this.activeNetwork;
	}

	/**
	 * Gets a collection of all networks.
	 * @return an <code>ArrayList</code> collection.
	 */
	public final ArrayList getAllNetworks()
	{
		synchronized (this.lock)
		{
			// Returns a copy, so callers can iterate it without holding the lock.
			ArrayList list = new ArrayList();
			list.addAll(this.networks);

			return list;
		}
	}

	/**
	 * Gets a collection of cold networks.<br><br>
	 * Note that this does not include the active WiFiNetwork (hot network).
	 * @return an <code>ArrayList</code> collection.
	 */
	public final ArrayList getColdNetworks()
	{
		// Removes only the first entry equal to the active network, by position in the list; the
		// active network missing from the list leaves everything unchanged.
		synchronized (this.lock)
		{
			ArrayList list = new ArrayList();
			list.addAll(this.networks);
			if (this.activeNetwork != null)
			{
				int pos = this.networks.indexOf(this.activeNetwork.getNetwork());
				if (pos != -1)
					list.remove(pos);
			}
			return list;
		}
	}

	/********* MDS ********/
	public final CellNetworkInfo getMdsNetwork()
	{
		return this.mdsNetwork;
	}

	/**
	 * Returns the first exact, case-sensitive SSID match or null. ssid must be non-null.
	 */
	public final WiFiNetwork getNetwork(String ssid)
	{
		synchronized (this.lock)
		{
			Iterator i = this.networks.iterator();
			while (i.hasNext())
			{
				WiFiNetwork candidate = (WiFiNetwork) i.next();

				String candidateSSID = candidate.ssid;
				if (ssid.compareTo(candidateSSID) == 0)
					return candidate;
			}
			return null;
		}
	}

	/**
	 * Both arguments must be non-null; the SSID and the security must match exactly.
	 */
	public final WiFiNetwork getNetwork(String ssid, String security)
	{
		synchronized (this.lock)
		{
			Iterator i = this.networks.iterator();
			while (i.hasNext())
			{
				WiFiNetwork candidate = (WiFiNetwork) i.next();
				String candidateSSID = candidate.ssid;
				String candidateSecurity = candidate.security;
				if (ssid.compareTo(candidateSSID) == 0)
					if (security.compareTo(candidateSecurity) == 0)
						return candidate;
			}

			return null;
		}
	}

	/**
	 * Matches by SSID ignoring case. A null argument throws, while a null candidate SSID is simply
	 * not a match.
	 */
	public final WiFiNetwork getNetworkCaseInsensitive(String ssid)
	{
		synchronized (this.lock)
		{
			Iterator i = this.networks.iterator();
			while (i.hasNext())
			{
				WiFiNetwork candidate = (WiFiNetwork) i.next();
				String candidateSSID = candidate.ssid;
				if (ssid.equalsIgnoreCase(candidateSSID))
					return candidate;
			}
			return null;
		}
	}

	/**
	 * Gets the number of WiFi networks available.
	 * @return the number of WiFi networks (int).
	 */
	public final int getNetworkCount()
	{
		synchronized (this.lock)
		{
			return this.networks.size();
		}
	}

	/**
	 * Describes the collection: the network count, the active network, the mobile data network and the cold networks.
	 * @return a <code>String</code> message indicating the current state of the WiFi network collection.
	 */
	@Override
	public final String toString()
	{
		// Example: "Networks=2`Hot=[A<..>] `Cold=[B<..>]". The count and the cold list each take
		// the lock separately, so they may disagree.
		StringBuffer sb = new StringBuffer();

		sb.append("Networks=").append(getNetworkCount());

		if (this.activeNetwork != null)
			sb.append("`Hot=[").append(describeNetwork(this.activeNetwork.getNetwork())).append("]").append(" ");

		sb.append(" `");
		sb.append("Cold=[");

		if (this.mdsNetwork != null)
			sb.append(String.format("MDS<%s:%s>", this.mdsNetwork.getSimOperatorName(), (this.mdsNetwork.isRoaming()) ? "(ROAMING)" : "(CONNECTED)")).append(" ");

		Iterator i = getColdNetworks().iterator();
		while (i.hasNext())
		{
			WiFiNetwork curNetwork = (WiFiNetwork) i.next();
			sb.append(describeNetwork(curNetwork)).append(" ");
		}
		sb.append("]");

		return sb.toString();
	}
}
