package za.velretro.com.state;

/**
 * Mirror of the Wi-Fi supplicant states, in alphabetical order. Code that relies on ordinal order
 * would change if values were added.
 */
public enum SupplicantState2
{
	ASSOCIATED,
	/**
	 * This state indicates that client is in the process of associating
	 * with the access point. This includes exchanging frames with access
	 * point as per 802.11 association procedure.
	 */
	ASSOCIATING,
	AUTHENTICATING,

	COMPLETED,
	/**
	 * No connection is established.
	 */
	DISCONNECTED,
	DORMANT,
	FOUR_WAY_HANDSHAKE,
	/**
	 * Broadcast key handshake is pending as part of the group key handshake.
	 */
	GROUP_HANDSHAKE,
	/**
	 * No connection is established.
	 */
	INACTIVE,
	/**
	 * The supplicant state is disabled
	 */
	INTERFACE_DISABLED,
	INVALID,
	/**
	 * This state indicates that client is in the process of scanning for
	 * all the connectable Access Points
	 */
	SCANNING,
	/**
	 * No connection is established.
	 */
	UNINITIALIZED,

}
