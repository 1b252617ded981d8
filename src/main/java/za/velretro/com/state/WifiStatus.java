/*
 * Wi-Fi availability and connection statuses, plus three MDS_-prefixed variants for the disabled
 * and network-availability cases.
 */
package za.velretro.com.state;

public enum WifiStatus
{
	WIFI_DISABLED,
	WIFI_NO_NETWORKS,
	WIFI_NETWORKS_AVAILABLE,
	WIFI_CONNECTING,
	WIFI_CONNECTED_AUTHENTICATED,
	WIFI_CONNECTED_NOT_AUTHENTICATED,

	// Mobile Data Service
	MDS_WIFI_DISABLED,
	MDS_WIFI_NO_NETWORKS,
	MDS_WIFI_NETWORKS_AVAILABLE
}
