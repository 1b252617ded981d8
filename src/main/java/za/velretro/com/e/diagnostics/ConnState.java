/*
 * Lowercase state names whose toString text ConnectionSummary returns as connection status
 * strings.
 */
package za.velretro.com.e.diagnostics;

enum ConnState {
	connecting,
	loggingin
}
