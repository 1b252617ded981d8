package za.velretro.com.Util;

/**
 * Outcome of an internet check: CONNECTED when an AmIOn URL answered with its expected text.
 */
public enum AmIOnResult {
	CONNECTED,
	/**
	 * Also sent when the AmIOn list is missing or empty.
	 */
	NOT_CONNECTED
}
