/*
 * Tells whether an event came from the operating system or the app.
 */
package za.velretro.com.events;

public enum EventSource {
	OS, APP
}
