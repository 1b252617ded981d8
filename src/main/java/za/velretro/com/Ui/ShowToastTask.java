package za.velretro.com.Ui;

/**
 * Posted to the networks screen's UI handler to show a toast of the given string.
 */
final class ShowToastTask implements Runnable {
	final NetworksActivity activity;
	final int resId;
	final int duration;

	/**
	 * The values are held so the toast can be shown later, on the handler's thread.
	 */
	ShowToastTask(NetworksActivity activity, int resId, int duration) {
		this.activity = activity;
		this.resId = resId;
		this.duration = duration;
	}

	@Override
	public final void run() {
		activity.showToast(resId, duration);
	}
}
