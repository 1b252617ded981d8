/*
 * Allows one automatic re-login when the first credential post is rejected within 3 seconds. It
 * times from onUserDataPosted to the first isRetryRequired call, and reset clears both the count
 * and the timer.
 */
package za.velretro.com.auth.gis.state;

import za.velretro.com.Util.HotspotGeoUtils;

public final class RetryPolicy {

	protected int retryCount;
	protected HotspotGeoUtils timer;
	final AuthenticateState owner;
	private boolean retryEnabled;

	protected RetryPolicy(AuthenticateState enclosing) {
		owner = enclosing;
		retryEnabled = true;
		timer = new HotspotGeoUtils();
	}

	public final boolean isRetryRequired() {
		if (retryEnabled && retryCount <= 0) {
			timer.stop();
			retryCount++;

			// Only the first check can succeed, because it raises retryCount to 1. A rejection
			// after 2 s triggers a retry, while one after 5 s does not.
			if (retryCount == 1 && timer.getElapsedTimeSecs() <= 3) {
				return true;
			}
		}

		return false;
	}

	public final void onUserDataPosted() {
		if (retryCount <= 0) {
			timer.start();
		}
	}

	public final void reset() {
		retryCount = 0;
		timer = null;
		timer = new HotspotGeoUtils();
	}

	public final void setRetryEnabled(boolean enabled) {
		retryEnabled = enabled;
	}

}
