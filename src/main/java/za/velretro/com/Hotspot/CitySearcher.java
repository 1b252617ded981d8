/*
 * Shows a modal "searching city" progress dialog while an OfflineCitySearchTask looks up the city
 * name in the background, with a CityFoundTimer built from the 20-second timeout. searchingCity
 * starts the timer, shows the dialog, attaches a key listener and then launches the task.
 * dismissCitySearchingProgressDialog closes the dialog, cancels the timer and clears the searching
 * flag.
 */
package za.velretro.com.Hotspot;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import za.velretro.com.R;
import za.velretro.com.Util.AppLogger;

public final class CitySearcher {
	final private long timeoutMillis = 20000L;
	private Context context;
	private String cityName;
	private Handler handler;
	private boolean searching;
	private CityFoundTimer timeoutTimer;
	/**
	 * Held as Object and cast to Dialog wherever it is used; null means no dialog is currently
	 * showing.
	 */
	private Object progressDialog;

	public CitySearcher(Context context, Handler handler, String cityName) {
		this.context = context;
		this.cityName = cityName;
		this.handler = handler;
	}

	/**
	 * Both references are nulled after use, so a second call does nothing.
	 */
	public final void dismissCitySearchingProgressDialog() {
		if (this.progressDialog != null) {
			((Dialog) this.progressDialog).dismiss();
			this.progressDialog = null;
			this.searching = false;
		}
		if (this.timeoutTimer != null) {
			this.timeoutTimer.cancel();
			this.timeoutTimer = null;
		}
	}

	public final void displayNoCityFoundDialog() {
		String msg = context.getResources().getString(
				R.string.city_not_found_message);
		String title = "";
		HotspotUtils.displayNoRecordDialog(context, handler, title, msg);
	}

	/**
	 * The timer is started before the dialog is shown, so the timeout counts from the moment the
	 * search begins.
	 */
	public final void searchingCity() {
		this.timeoutTimer = new CityFoundTimer(this, this.timeoutMillis,
				this.timeoutMillis);
		this.timeoutTimer.start();
		AppLogger
				.debug("OM.HotspotCitySearching",
						"show mCitySearchingDialog");
		this.progressDialog =
				ProgressDialog.show(this.context, null, this.context
						.getResources().getString(
								R.string.offline_searching_city), true);
		this.searching = true;
		((Dialog) this.progressDialog).setOnKeyListener(new CitySearchKeyListener(this));
		new OfflineCitySearchTask(this, this.handler).execute(cityName);
	}
}
