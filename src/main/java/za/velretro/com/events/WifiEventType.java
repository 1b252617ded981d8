/*
 * Kinds of Wi-Fi update an OMAvailableNetworksEvent can be tagged with.
 */
package za.velretro.com.events;

public enum WifiEventType {
	ScanCompleted,
	ConnectionStatusUpdate,
	AssessmentUpdate,
	ProvisionCompleted
}
