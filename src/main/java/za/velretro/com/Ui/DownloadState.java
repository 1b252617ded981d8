/*
 * Lifecycle states of the offline download; tasks persist their ordinals, so order matters.
 */
package za.velretro.com.Ui;

enum DownloadState {
	START,
	PAUSE,
	RESUME,
	DONE,
	EXTRACT
}
