/*
 * Steps of the dialer id request, preventing duplicate requests.
 */
package za.velretro.com.config;

enum ClientIdState {
	INIT, RETRIEVING_CLIENT_ID, RECEIVED_CLIENT_ID
}
