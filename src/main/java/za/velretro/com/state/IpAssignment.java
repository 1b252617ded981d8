package za.velretro.com.state;

/**
 * How the IP configuration was set on the network.
 */
public enum IpAssignment
{
	//
	// summary:
	//     IP configuration mode is obtained automatically.
	AUTO_ASSIGNED,

	//
	// summary:
	//     IP configuration mode is assigned manually by the user.
	MANUAL_ASSIGNED,
}
