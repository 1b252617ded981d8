/*
 * Four constants naming activation modes; the enum has no fields or methods.
 */
package za.velretro.com.Ui;

enum ActivationMode {
	NONE,
	
	URL_DRIVEN,
	
	USER_DRIVEN,
	
	DEFAULT_ACTIVATE
}
