package za.velretro.com.Util;

/**
 * Receives the result of an AmIOnTester run, with the test id the caller gave.
 */
public interface AmIOnCallback {
	/**
	 * testId is the value passed to testConnection, to tell runs apart.
	 */
	void onTestAmIOnCallback(AmIOnResult result, int testId);
}
