/*
 * Runs the main dashboard screen, which shows the Wi-Fi or mobile connection status, a data usage
 * meter, a nearby hotspot preview and a speed test button. onCreate binds the views and picks the
 * usage display mode. On each resume the code decides whether to show first launch, activation, a
 * waiting splash or the normal screen; only the normal screen subscribes the event listeners and
 * calls updateUi, updateDataUsage and showHotspotFinder. getWifiUiState turns the connection
 * manager's flags into one WifiStatus, and updateUi draws that state. onPause undoes the receiver
 * registration, cookie sync and subscriptions that onResume set up.
 */
package za.velretro.com.Ui;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import za.velretro.com.R;
import za.velretro.com.Ui.Pbar.OMConProgressClosedEvent;
import za.velretro.com.Ui.Pbar.OMProgressMeterEvent;
import za.velretro.com.Ui.view.ActionBarView;
import za.velretro.com.Ui.view.ConnectionStatusView;
import za.velretro.com.Ui.view.DataUsageView;
import za.velretro.com.Ui.view.HotspotFinderView;
import za.velretro.com.Util.App;
import za.velretro.com.analytics.Analytics;
import za.velretro.com.events.OMAvailableNetworksEvent;
import za.velretro.com.events.OMConnectionProgressEvent;
import za.velretro.com.events.wifi.OMWiFiRssiEvent;

/**
 * Acts as the click listener for the status view, usage view, hotspot finder view and speed test
 * button; onClick tells them apart by reference.
 */
public class MainDashboardActivity extends BaseActivity implements View.OnClickListener
{
	private static final String TAG = "OM.MainDashboardActivity";

	/**
	 * Request code for the splash screen started with startActivityForResult; onActivityResult
	 * only logs it.
	 */
	private static final int ACTIVATION_REQUEST = 15;

	/**
	 * Read once in onCreate into registeredExtra; onResume shows the registration success dialog
	 * for it and then clears the flag so later resumes do not show it again.
	 */
	private static final String EXTRA_IS_REGISTERED = "IS_REGISTERED";

	private Button speedTestButton;

	private DataUsageView dataUsageView;
	ConnectionStatusView connectionStatusView;
	HotspotFinderView hotspotFinderView;
	ProgressBar progressBar;

	za.velretro.com.conn.ConnectionManager wifiConnectionManager;
	private za.velretro.com.netassess.NetworkService networkManager;

	ArrayList<za.velretro.com.conn.wlan.WiFiNetwork> networks = new ArrayList<za.velretro.com.conn.wlan.WiFiNetwork>();
	/**
	 * The four listeners are built with this activity; onResume subscribes them only on the normal
	 * screen path, and onPause unsubscribes all four.
	 */
	private WifiRssiEventListener wifiRssiListener = new WifiRssiEventListener(this);

	private NetworkScanEventListener availableNetworksListener = new NetworkScanEventListener(this);

	private ConnectionProgressEventListener connectionProgressListener = new ConnectionProgressEventListener(this);

	private ProgressMeterEventListener progressMeterListener = new ProgressMeterEventListener(this);

	/**
	 * 1 for pre-Froyo devices, 2 for Wi-Fi-only devices, 3 otherwise; set in onCreate and read by
	 * updateDataUsage.
	 */
	private int connectionMode;

	private boolean registeredExtra;

	/**
	 * Refreshed from SettingsManager in updateUi and searchNearbyHotspots; when true, the offline
	 * states do not refresh the hotspot preview, and searches use offline data.
	 */
	boolean hotspotOfflineDataOn;

	/**
	 * True while the connecting progress bar is shown, so repeated WIFI_CONNECTING updates make it
	 * visible only once; hideProgressBar resets it.
	 */
	private boolean progressStarted;

	App app;

	/**
	 * Filled from the network's RSSI only while null, so later updateUi calls keep showing the
	 * first value computed.
	 */
	za.velretro.com.Ui.view.UsageLevel signalQuality =null;

	za.velretro.com.Hotspot.HotspotListingHandler hotspotSearch;

	za.velretro.com.Hotspot.HotspotDetectCurrentLocation currentLocationDetector = null;

	PreviewSearchTimer hotspotDetectTimer = null;

	/**
	 * Snapshot of isConnectedState. updateUi refreshes it only after its switch, so inside the
	 * switch it still holds the state from the previous call, which lets the online cases react
	 * only to a change from offline to online.
	 */
	boolean onlineState = false;

	boolean usingCache = false;

	/**
	 * Handed to the hotspot search in place of a new lookup when usingCache is true.
	 */
	List cachedHotspots = null;

	/**
	 * Shared by the listing search, the preview timer and the location detector, which report back
	 * through it.
	 */
	Handler uiHandler = new HotspotSearchHandler(this);

	/**
	 * Registered in onResume for the usage refreshed broadcast and unregistered in onPause; the
	 * two calls must stay paired, because Android throws IllegalArgumentException when a receiver
	 * that is not registered is unregistered.
	 */
	private BroadcastReceiver wifiStateReceiver = new ConnectionChangeReceiver(this);

	private Handler searchHandler = new MainDashboardHandler(this);


	/**
	 * Only sets the value; the bar becomes visible in updateUi's WIFI_CONNECTING case. At 100 or
	 * above the bar is hidden and reset to 0: 45 shows 45, 100 hides it.
	 */
	void updateConnectionProgress(int progress)
	{
		if (progress >= 100)
		{
			hideProgressBar();
		}
		else
		{
			progressBar.setProgress(progress);
		}
	}

	/**
	 * Needs both coordinates; if either is null, the call only logs an error. An online device
	 * with the offline-data setting off runs an online search, and any other case searches offline
	 * data.
	 */
	void searchNearbyHotspots(String latitude, String longitude, String address)
	{
		if (latitude != null && longitude != null)
		{
			Map siteTypeFilter = za.velretro.com.config.SettingsManager.getInstance(app).getHSFSiteTypeFilter();
			hotspotSearch = new za.velretro.com.Hotspot.HotspotListingHandler(this, uiHandler, latitude, longitude, 3.1068637F, 100, address, siteTypeFilter, null);
			hotspotSearch.setShowProgressDialog(false);
			// Refreshes the shared snapshot so the choice below uses the current connection state.
			onlineState = isConnectedState();
			hotspotOfflineDataOn = za.velretro.com.config.SettingsManager.getInstance(app).isHotspotOfflineDataOn();
			if (onlineState && !hotspotOfflineDataOn)
			{
				za.velretro.com.Util.AppLogger.i(TAG, "Search online HSF");
				long lastSearchTime = za.velretro.com.config.SettingsManager.getInstance(app).getLastSearchHSFPreviewTime();
				// reuse the cached hotspot list when the last search was less than a minute ago
				usingCache = new Date().getTime() - lastSearchTime < 60000L;
				za.velretro.com.Util.AppLogger.i(TAG, "HotspotPreview is using cache?", usingCache);
				hotspotSearch.setUseCache(usingCache);
				if (usingCache)
				{
					hotspotSearch.setHotspotList(cachedHotspots);
				}
				hotspotSearch.search();
			}
			else
			{
				za.velretro.com.Util.AppLogger.i(TAG, "Search offline HSF");
				// Reached when the device is offline or the offline-data setting is on.
				hotspotSearch.searchOfflineHotspot(null);
			}
		}
		else
		{
			za.velretro.com.Util.AppLogger.e(TAG, "current location is null!");
		}
	}

	/**
	 * The preview search came back before its timer ran out: the timer is done with.
	 */
	void cancelSpinner()
	{
		hotspotDetectTimer = null;
	}

	/**
	 * runOnUiThread runs the runnable at once on the main thread, or posts it there from any other
	 * thread, so view changes happen on the main thread.
	 */
	void showConnectionProgress(OMConnectionProgressEvent event)
	{
		runOnUiThread(new NetworkProgressRunnable(this, event));
	}

	/**
	 * The case is chosen from getWifiUiState, not from the argument; the argument only supplies
	 * the SSID, icon, times and RSSI. Every case that uses the argument casts it to WiFiNetwork,
	 * so callers must pass one. Each case sets the status text, action hint, network badge and
	 * speed test state.
	 */
	void updateUi(za.velretro.com.conn.ConnectionInfo optionNetworkInfo)
	{
		za.velretro.com.state.WifiStatus uiState = getWifiUiState();

		za.velretro.com.config.SettingsManager settingsManager = za.velretro.com.config.SettingsManager.getInstance(app);
		hotspotOfflineDataOn=settingsManager.isHotspotOfflineDataOn();


		za.velretro.com.Util.AppLogger.i(TAG, "uiState = " + uiState);
		switch (uiState)
		{
			case WIFI_DISABLED:
				hideProgressBar();
				connectionStatusView.setStatus(getString(R.string.wifi_disabled));
				connectionStatusView.showAction(getString(R.string.tap_to_turn_on_wifi));
				connectionStatusView.showNetworkStatus(za.velretro.com.Ui.view.ConnectionState.OFFLINE, "wifi");
				// In the offline Wi-Fi cases the preview is refreshed only when the previous
				// snapshot was online and offline data is off.
				if (onlineState && !hotspotOfflineDataOn)
				{
					showHotspotFinder();
				}
				setSpeedTestEnabled(false);
				break;

			case WIFI_NO_NETWORKS:
				hideProgressBar();
				connectionStatusView.setStatus(getString(R.string.wifi_no_networks));
				connectionStatusView.showAction(getString(R.string.tap_to_connect));
				connectionStatusView.showNetworkStatus(za.velretro.com.Ui.view.ConnectionState.OFFLINE, "wifi");
				if (onlineState && !hotspotOfflineDataOn)
				{
					showHotspotFinder();
				}
				setSpeedTestEnabled(false);
				break;

			case WIFI_CONNECTING:
			{
				// With null info, only the hotspot preview and speed test are updated; the status
				// text stays as it was.
				if (optionNetworkInfo != null)
				{
					if (!progressStarted)
					{
						progressStarted = true;
						progressBar.setVisibility(View.VISIBLE);
						za.velretro.com.Util.AppLogger.i(TAG, "starting progress bar");
					}
					za.velretro.com.conn.wlan.WiFiNetwork connectingTo = (za.velretro.com.conn.wlan.WiFiNetwork) optionNetworkInfo;
					String connectionStatus = getConnectingStatusString(connectingTo);


					connectionStatusView.setStatus(connectionStatus);
					Bitmap b = za.velretro.com.config.IconCache.getInstance().getBitmap(getApplicationContext(), connectingTo.getDirID(), connectingTo.isExclusive());
					connectionStatusView.showConnectionInfo(b, connectingTo.getSSID(), String.format(getString(R.string.nl_since), za.velretro.com.Util.StringUtils.getTimeString(wifiConnectionManager.getWifiConnectingTime(), this)));

					// Looks the network up in the current scan list, because a network that is
					// still connecting may have no RSSI of its own.
					za.velretro.com.Ui.view.UsageLevel quality = findSignalQualityFor(connectingTo);
					connectionStatusView.showNetworkStatus(za.velretro.com.Ui.view.ConnectionState.CONNECTING, "wifi");
					connectionStatusView.showSignalQuality(quality);
				}
				if (onlineState && !hotspotOfflineDataOn)
				{
					showHotspotFinder();
				}
				setSpeedTestEnabled(false);
			}
			break;

			case WIFI_NETWORKS_AVAILABLE:

				hideProgressBar();
				connectionStatusView.setStatus(getString(R.string.wifi_networks_available));
				connectionStatusView.showAction(getString(R.string.tap_to_connect));
				connectionStatusView.showNetworkStatus(za.velretro.com.Ui.view.ConnectionState.OFFLINE, "wifi");

				if (onlineState && !hotspotOfflineDataOn)
				{
					showHotspotFinder();
				}
				setSpeedTestEnabled(false);

				break;

			case WIFI_CONNECTED_NOT_AUTHENTICATED:
			{

				hideProgressBar();
				connectionStatusView.setStatus(getString(R.string.wifi_connected_no_internet));
				connectionStatusView.showAction(getString(R.string.tap_for_more));
				connectionStatusView.showNetworkStatus(za.velretro.com.Ui.view.ConnectionState.ONLINE_NOT_AUTHENTICATED, "wifi");
				// Unlike the offline cases, this check ignores the offline-data setting.
				if (onlineState)
				{
					showHotspotFinder();
				}
				// Example: an RSSI of -70 caches AVERAGE, and that value stays until something
				// clears the field.
				if (signalQuality == null && optionNetworkInfo != null)
				{
					signalQuality = rssiToSignalQuality(((za.velretro.com.conn.wlan.WiFiNetwork) optionNetworkInfo).signal);
				}
				connectionStatusView.showSignalQuality(signalQuality);
				setSpeedTestEnabled(false);
			}
			break;

			case WIFI_CONNECTED_AUTHENTICATED:
			{
				connectionStatusView.setStatus(getString(R.string.wifi_connected));
				if (optionNetworkInfo != null)
				{
					za.velretro.com.conn.wlan.WiFiNetwork connectedTo = (za.velretro.com.conn.wlan.WiFiNetwork) optionNetworkInfo;
					Bitmap b = za.velretro.com.config.IconCache.getInstance().getBitmap(getApplicationContext(), connectedTo.getDirID(), connectedTo.isExclusive());
					connectionStatusView.showConnectionInfo(b, connectedTo.getSSID(), String.format(getString(R.string.nl_since), za.velretro.com.Util.StringUtils.getTimeString(wifiConnectionManager.getWifiConnectedTime(), this)));
					connectionStatusView.showNetworkStatus(za.velretro.com.Ui.view.ConnectionState.ONLINE, "wifi");
					// Refreshes the preview only when the previous snapshot was offline, so it
					// runs once when the device first comes online, not on each update.
					if (!onlineState)
					{
						showHotspotFinder();
					}
					if (signalQuality == null)
					{
						signalQuality = rssiToSignalQuality(connectedTo.signal);
					}
					connectionStatusView.showSignalQuality(signalQuality);
				}
				// Enabled even when info is null; setSpeedTestEnabled still requires the config to
				// allow manual tests.
				setSpeedTestEnabled(true);
			}
			break;

			// The MDS cases mean Wi-Fi is not usable but the mobile data connection is up, so the
			// badge shows "mobile" as online and the speed test stays enabled.
			case MDS_WIFI_DISABLED:
				hideProgressBar();
				connectionStatusView.setStatus(getString(R.string.mds_wifi_disabled));
				connectionStatusView.showAction(getString(R.string.tap_to_turn_on_wifi));
				connectionStatusView.showNetworkStatus(za.velretro.com.Ui.view.ConnectionState.ONLINE, "mobile");
				if (!onlineState)
				{
					showHotspotFinder();
				}
				setSpeedTestEnabled(true);
				break;

			case MDS_WIFI_NETWORKS_AVAILABLE:
				hideProgressBar();
				connectionStatusView.setStatus(getString(R.string.mds_wifi_networks_available));
				connectionStatusView.showAction(getString(R.string.tap_to_connect));
				connectionStatusView.showNetworkStatus(za.velretro.com.Ui.view.ConnectionState.ONLINE, "mobile");
				if (!onlineState)
				{
					showHotspotFinder();
				}
				setSpeedTestEnabled(true);
				break;

			case MDS_WIFI_NO_NETWORKS:
				hideProgressBar();
				connectionStatusView.setStatus(getString(R.string.mds_wifi_no_networks));
				connectionStatusView.showAction(getString(R.string.tap_to_connect_wifi));
				connectionStatusView.showNetworkStatus(za.velretro.com.Ui.view.ConnectionState.ONLINE, "mobile");
				if (!onlineState)
				{
					showHotspotFinder();
				}
				setSpeedTestEnabled(true);
				break;

			default:
				break;
		}

        // Taken after the switch so the next call can compare against this state.
        onlineState = isConnectedState();
    }

    /**
     * The button is enabled only when both the caller and the config allow it. For example, enable
     * true with manual tests turned off shows the disabled icon. The icon swap goes with the
     * enabled flag so the two never disagree.
     */
    private void setSpeedTestEnabled(boolean enable)
    {

        Context ctx=App.getContext();

        if (speedTestButton != null)
        {
            za.velretro.com.config.ConfigManager cfgManager=za.velretro.com.config.ConfigManager.getInstance(ctx);
            boolean manualQuality= cfgManager.isManualQualityTestAllowed();

            Drawable speedIcon;

            if (enable && manualQuality)
            {
                speedIcon = getResources().getDrawable(R.drawable.icon_speedtest);
                speedTestButton.setEnabled(true);
            }
            else
            {
                speedIcon = getResources().getDrawable(R.drawable.icon_speedtest_disabled);
                speedTestButton.setEnabled(false);
            }

            speedTestButton.setCompoundDrawablesWithIntrinsicBounds(speedIcon, null, null, null);

        }
    }

    /**
     * Counts authenticated Wi-Fi and all three mobile data states as online. Connecting,
     * login-required and no-network Wi-Fi states count as offline.
     */
    final boolean isConnectedState()
    {
        za.velretro.com.state.WifiStatus uiState = getWifiUiState();
        return (uiState == za.velretro.com.state.WifiStatus.WIFI_CONNECTED_AUTHENTICATED) ||
                (uiState == za.velretro.com.state.WifiStatus.MDS_WIFI_DISABLED) ||
                (uiState == za.velretro.com.state.WifiStatus.MDS_WIFI_NO_NETWORKS) ||
                (uiState == za.velretro.com.state.WifiStatus.MDS_WIFI_NETWORKS_AVAILABLE);
    }

    /**
     * -64 dBm or stronger is HIGH, -77 through -65 is AVERAGE, and -78 or weaker is LOW. For
     * example, -64 gives HIGH, -70 gives AVERAGE and -78 gives LOW.
     */
    static za.velretro.com.Ui.view.UsageLevel rssiToSignalQuality(int rssi)
    {
        za.velretro.com.Ui.view.UsageLevel quality = za.velretro.com.Ui.view.UsageLevel.LOW;

        if (rssi >= -64)
        {
            quality = za.velretro.com.Ui.view.UsageLevel.HIGH;
        }
        else
        if  ((rssi > -78) && (rssi < -64))
        {
            quality = za.velretro.com.Ui.view.UsageLevel.AVERAGE;
        }
        return quality;
    }


    /**
     * Returns AVERAGE when the scan list is null or empty, when the target or its SSID is null, or
     * when no SSID matches. Otherwise it returns the quality of the first scan entry with an equal
     * SSID.
     */
    private static za.velretro.com.Ui.view.UsageLevel findSignalQualityFor(za.velretro.com.conn.wlan.WiFiNetwork target)
    {
        za.velretro.com.Ui.view.UsageLevel rv= za.velretro.com.Ui.view.UsageLevel.AVERAGE;
        List<za.velretro.com.conn.wlan.WiFiNetwork> networks = za.velretro.com.netassess.NetworkService.getInstance().getNetworkCollection().getAllNetworks();

        if ((networks != null) && (networks.size() != 0))
        {

            for(za.velretro.com.conn.wlan.WiFiNetwork poi : networks)
            {
                if ((target != null) && (target.ssid != null) && poi.ssid.equals(target.ssid))
                {
                    rv=rssiToSignalQuality(poi.signal);
                    break;
                }
            }
        }
        return rv ;
    }


	/**
	 * Resets the finder view to its idle layout, then decides whether to run a preview search.
	 * When the app's activated state is 1, the preview always runs. Otherwise a web-based URL
	 * turns it off, a hostname turns it on, and a branded build with a finder URL runs it only
	 * when that URL contains one of the three listed prefixes. Any other case keeps the default of
	 * true.
	 */
	private void showHotspotFinder()
	{
		hotspotFinderView.showHotspotFinderIcon(true);
		hotspotFinderView.showEnableLocationTextView(false);
		hotspotFinderView.showNearbyHotspotsLayout(false);
		hotspotFinderView.showHotspotsFinderLayout(true);

		String cfgUrl= za.velretro.com.config.ConfigManager.getInstance(getApplicationContext()).getHotspotWebBasedUrl();
		String hostname=za.velretro.com.config.ConfigManager.getInstance(App.getContext()).getHotspotHostname();

		boolean invokeFinder=true;

		za.velretro.com.config.ApplicationPrefs prefs = za.velretro.com.config.ApplicationPrefs.getInstance(app);
		int state=prefs.getAppActivatedState();

			if(state != 1)
			{
				if (cfgUrl != null)
				{
					invokeFinder=false;
				}
				else
				if ( hostname != null)
				{
					invokeFinder=true;
				}
				else
				if (App.isBranded())
				{
					String finderUrl=   za.velretro.com.config.ConfigManager.getInstance(getApplicationContext()).getHotspotFinderUrl();
					if (finderUrl != null)
					{
						// Matches onClick: the preview runs in exactly the cases where a tap opens
						// the in-app hotspot list instead of a browser.
						invokeFinder= finderUrl.contains("http://mobile-hotspot-finder.provider.example/") ||
								finderUrl.contains("http://hotspot-finder.provider.example/") || finderUrl.contains("http://www.provider.example") ;

					}
				}
			}


		if (invokeFinder)
		{
			hotspotFinderView.showHotspotFinderIcon(false);
			hotspotFinderView.setProgressBar(true);

			// A new timer replaces any earlier reference on each call; cancelSpinner clears it
			// when the search result arrives first.
			hotspotDetectTimer = new PreviewSearchTimer(this, 8000L, 8000L, uiHandler);

			// The detector is built lazily and reused on later calls; only its dialogs are turned
			// off again before each detection.
			if (currentLocationDetector == null)
			{
				za.velretro.com.Util.AppLogger.d(TAG,"create a new mHotspotDetectCurrentLocation");
				currentLocationDetector = new za.velretro.com.Hotspot.HotspotDetectCurrentLocation(this,uiHandler);
			}
			currentLocationDetector.setShowProgressDialog(false);
			currentLocationDetector.setShowGPSNotEnabledDialog(false);
			currentLocationDetector.detectCurrentLocation();
		}
	}

	final void updateDataUsage()
	{
		// Read from UsageHelper on each call.
		za.velretro.com.Util.UsageData usageData = za.velretro.com.broadcast.UsageHelper.getInstance(this).getData();
		// Mode 1 (pre-Froyo) leaves the usage view untouched. Mode 2 shows Wi-Fi used and total
		// bytes, and mode 3 shows the Wi-Fi total (left bar) and the mobile total against the cap
		// (right bar).
		if (connectionMode == 2)
		{
			dataUsageView.setWifiUsageData(za.velretro.com.Util.DateUtils.getCurrentMonth(), usageData.wifiUsedBytes, usageData.wifiTotalBytes);
		}
		else if (connectionMode == 3)
		{
			dataUsageView.setUsageData(za.velretro.com.Util.DateUtils.getCurrentMonth(), usageData.wifiUsage.getTotalBytes(), usageData.mobileUsage.getTotalBytes());
		}

	}


	/**
	 * The order of checks sets priority: connected beats login-required or failed check, which
	 * beats connecting, which beats the scan count. Example: Wi-Fi on, none of the first three
	 * flags, 0 scanned networks and mobile data connected gives MDS_WIFI_NO_NETWORKS. With Wi-Fi
	 * off, only the mobile data check matters.
	 */
	private za.velretro.com.state.WifiStatus getWifiUiState()
	{
		za.velretro.com.state.WifiStatus rv;

        if (wifiConnectionManager.isWifiEnabled())
        {
            if (wifiConnectionManager.isWifiConnected())
            {
                rv = za.velretro.com.state.WifiStatus.WIFI_CONNECTED_AUTHENTICATED;
            } else
            if (wifiConnectionManager.isWifiRequiresLogin() || wifiConnectionManager.isAmIOnFailed())
            {
                rv = za.velretro.com.state.WifiStatus.WIFI_CONNECTED_NOT_AUTHENTICATED;
            } else
            if (wifiConnectionManager.isWifiConnecting())
            {
                rv = za.velretro.com.state.WifiStatus.WIFI_CONNECTING;
            } else
            if (za.velretro.com.netassess.NetworkService.getInstance().getNetworkCount() == 0)
            {
                if (wifiConnectionManager.isMdsConnected())
                {
                    rv = za.velretro.com.state.WifiStatus.MDS_WIFI_NO_NETWORKS;
                }
                else
                {
                    rv = za.velretro.com.state.WifiStatus.WIFI_NO_NETWORKS;
                }
            } else
            {
                if (wifiConnectionManager.isMdsConnected())
                {
                    rv = za.velretro.com.state.WifiStatus.MDS_WIFI_NETWORKS_AVAILABLE;
                }
                else
                {
                    rv = za.velretro.com.state.WifiStatus.WIFI_NETWORKS_AVAILABLE;
                }
			}
		} else
		{
			if (wifiConnectionManager.isMdsConnected())
			{
				rv = za.velretro.com.state.WifiStatus.MDS_WIFI_DISABLED;
			}
			else
			{
				rv = za.velretro.com.state.WifiStatus.WIFI_DISABLED;
			}

		}
		return rv;
	}

	/**
	 * Acts only on a VISIBLE bar. It also resets the progress to 0 and clears progressStarted, so
	 * the next connection starts a fresh bar.
	 */
	final void hideProgressBar()
	{

		int visibility = progressBar.getVisibility();

		if (visibility == ProgressBar.VISIBLE)
		{
			progressBar.setVisibility(View.GONE);
			progressBar.setProgress(0);
			progressStarted = false;
		}
	}

	/**
	 * Runs ClearNetworkRunnable on the main thread.
	 */
	void postDashboardRefresh()
	{
		runOnUiThread(new ClearNetworkRunnable(this));
	}

	/**
	 * Nothing is done with the result beyond logging it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		za.velretro.com.Util.AppLogger.i(TAG, "Received result from subactivity with request code: " + requestCode + ",result code: " + resultCode);
		switch (requestCode)
		{
			case ACTIVATION_REQUEST:
				za.velretro.com.Util.AppLogger.i(TAG, "Splash screen returned");
				break;
		}
	}

	@Override
	public void onClick(View v)
	{

		// The checks are separate ifs, so each tap is tested against all four views; only a
		// reference match starts an activity.
		if (v == dataUsageView)
		{
			Analytics.sendEvent("ui_action", "btn_tapped", "usage_meter_main", 1L);
			za.velretro.com.Util.AppLogger.ui(TAG,"data usage");
			Intent dIntent = new Intent(this, UsageDashboard.class);
			startActivity(dIntent);
		}

		if (v == connectionStatusView)
		{
			za.velretro.com.Util.AppLogger.ui(TAG,"network list");
			Intent nIntent = new Intent(this, NetworksActivity.class);
			nIntent.putExtra("EnableWifi",true);
			startActivity(nIntent);
		}

		// The branches are tried in order. Activated state 1 opens the in-app list. Otherwise a
		// web-based URL opens in a browser, and a hostname or an unbranded build opens the list. A
		// branded build opens its finder URL in a browser unless the URL has a known prefix, in
		// which case it opens the list; with no finder URL the tap does nothing. A missing target
		// activity, such as no browser, is only logged.
		if (v == hotspotFinderView)
		{
			try
			{
				Analytics.sendEvent("ui_action", "btn_tapped", "hotspotfinder", 1L);
				za.velretro.com.Util.AppLogger.ui(TAG, "hotspot finder");
				String cfgUrl = za.velretro.com.config.ConfigManager.getInstance(getApplicationContext()).getHotspotWebBasedUrl();
				String hostname = za.velretro.com.config.ConfigManager.getInstance(App.getContext()).getHotspotHostname();
				za.velretro.com.config.ApplicationPrefs prefs = za.velretro.com.config.ApplicationPrefs.getInstance(app);
				int state = prefs.getAppActivatedState();
				if (state == 1)
				{
					Intent hIntent = new Intent(this, HotspotListActivity.class);
					hIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(hIntent);
				} else if (cfgUrl != null)
				{
					String  httpPrefix = cfgUrl.substring(0, 7);
					String httpsPrefix = cfgUrl.substring(0, 8);
					String tmpUrl=cfgUrl;
					if ((!httpPrefix.equalsIgnoreCase("http://")) && (!httpsPrefix.equalsIgnoreCase("https://")) )
					{
						tmpUrl="http://" +  cfgUrl;
					}

					Intent searchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tmpUrl));
					startActivity(searchIntent);
				}
				else if (hostname != null)
				{
					Intent hIntent = new Intent(this, HotspotListActivity.class);
					hIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(hIntent);
				}
				else if (!App.isBranded())
				{
					Intent hIntent = new Intent(this, HotspotListActivity.class);
					hIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(hIntent);
				}
				else
				{
					String finderUrl = za.velretro.com.config.ConfigManager.getInstance(getApplicationContext()).getHotspotFinderUrl();
					if (finderUrl != null)
					{
						if (!(finderUrl.contains("http://mobile-hotspot-finder.provider.example/") || (finderUrl.contains("http://hotspot-finder.provider.example/"))
							|| (finderUrl.contains("http://www.provider.example"))))
						{
							Intent searchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(finderUrl));
							startActivity(searchIntent);
						} else
						{
							Intent hIntent = new Intent(this, HotspotListActivity.class);
							hIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(hIntent);
						}
					}
				}
			} catch (ActivityNotFoundException anfe)
			{
				za.velretro.com.Util.AppLogger.i(TAG, "Exception: " + anfe.getMessage());
			}
		}

		if (v == speedTestButton)
		{
			// The custom action is sent with an explicit class, so it always goes to
			// SpeedTestActivity; CLEAR_TOP reuses an instance already in the task.
			Intent intent = new Intent("za.velretro.com.START_CONNECTION_QUALITY_TEST");
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(this, SpeedTestActivity.class);
			startActivity(intent);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_dashboard);

		// Casting to App relies on the application class declared for this app.
		app = (App) getApplicationContext();

		actionBar = (ActionBarView) findViewById(R.id.action_bar);
		actionBar.showSettingsMenu(true);

		connectionStatusView = (ConnectionStatusView) findViewById(R.id.k2connstatus);
		connectionStatusView.setOnClickListener(this);

		dataUsageView = (DataUsageView) findViewById(R.id.data_usage);
		dataUsageView.setOnClickListener(this);

		hotspotFinderView = (HotspotFinderView) findViewById(R.id.hotspot_finder_view);
		hotspotFinderView.setOnClickListener(this);
		hotspotFinderView.showHotspotsFinderLayout(true);

		speedTestButton = (Button) findViewById(R.id.button_speedTest);
		speedTestButton.setOnClickListener(this);

		progressBar = (ProgressBar) findViewById(R.id.connection_progress);
		// MULTIPLY tints the bar's progress drawable green.
		progressBar.getProgressDrawable().setColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY);

		wifiConnectionManager = za.velretro.com.conn.ConnectionManager.getInstance(getApplicationContext());

		wifiConnectionManager.instantCookieSync(app);

		//setup network manager
		networkManager = za.velretro.com.netassess.NetworkService.getInstance();

		za.velretro.com.config.ApplicationPrefs prefs = za.velretro.com.config.ApplicationPrefs.getInstance(getApplicationContext());

		// Example: a non-pre-Froyo device that is not Wi-Fi-only gets mode 3, so the usage view
		// shows Wi-Fi and mobile totals.
		if (prefs.isPreFroyo())
		{
			connectionMode = 1;
		} else
		{
			if (prefs.isWiFiOnly())
			{
				connectionMode = 2;
			} else
			{
				connectionMode = 3;
			}
		}

		dataUsageView.initView(connectionMode);

		// Guards getBoolean, since an intent started without extras returns null here.
		if ((getIntent().getExtras() != null))
		{
			registeredExtra = getIntent().getExtras().getBoolean(EXTRA_IS_REGISTERED);
		}



		za.velretro.com.config.SettingsManager settingsManager = za.velretro.com.config.SettingsManager.getInstance(app);
		// Storing 0 makes the first preview search after creation skip the one-minute cache in
		// searchNearbyHotspots.
		settingsManager.setLastSearchHSFPreviewTime(0L);

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Undoes what onResume set up. All four listeners are unsubscribed, even though onResume
	 * subscribes them only on the normal screen path. The closed event tells the progress meter it
	 * may close. The bar is hidden and the finder view is emptied.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();

		za.velretro.com.Util.AppLogger.flush();

		wifiConnectionManager.stopCookieSync(app);

		unregisterReceiver(wifiStateReceiver);

		// The connection callback is unregistered only when the app's activated state is not 0.
		if (za.velretro.com.config.ApplicationPrefs.getInstance(this).getAppActivatedState() != 0)
		{
			wifiConnectionManager.unregisterCallback();
		}

		za.velretro.com.bus.EventCenter.getInstance().unsubscribe(wifiRssiListener);
		za.velretro.com.bus.EventCenter.getInstance().unsubscribe(connectionProgressListener);
		za.velretro.com.bus.EventCenter.getInstance().unsubscribe(availableNetworksListener);
		za.velretro.com.bus.EventCenter.getInstance().unsubscribe(progressMeterListener);
		// indicate that the progressmeter can be closed
		za.velretro.com.bus.EventCenter.getInstance().broadcast(new OMConProgressClosedEvent(true));
		hideProgressBar();
		hotspotFinderView.removeAllChildren();
	}

	/**
	 * Order of work: speed test visibility, cookie sync and receiver registration happen on every
	 * resume, so onPause always has something to undo. After that the method picks one of first
	 * launch, activation, normal screen or waiting screen.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();

		za.velretro.com.config.ApplicationPrefs prefs = za.velretro.com.config.ApplicationPrefs.getInstance(this);
		int state = prefs.getAppActivatedState();
		Context ctx=App.getContext();


		za.velretro.com.Ui.Pbar.ConnectionProgress cp= za.velretro.com.Ui.Pbar.ConnectionProgress.getInstance();
		cp.init(ctx);

		za.velretro.com.config.ConfigManager configManager = za.velretro.com.config.ConfigManager.getInstance(ctx);
		boolean toshow= configManager.isManualQualityTestAllowed();

		// Hidden when the config disallows manual tests, or when activated state 1 goes with a
		// branded build; otherwise shown and enabled, and updateUi may disable it later.
		if (toshow)
		{
			if (state == 1)
			{
				if (App.isBranded())
				{
					za.velretro.com.Util.AppLogger.d(TAG,"speed test not available for branded clients");
					speedTestButton.setVisibility(View.GONE);
				}
				else
				{
					speedTestButton.setVisibility(View.VISIBLE);
					setSpeedTestEnabled(true);
				}
			}
			else
			{
				speedTestButton.setVisibility(View.VISIBLE);
				setSpeedTestEnabled(true);
			}
		}
		else
		{
			za.velretro.com.Util.AppLogger.d(TAG,"speed test not enabled");
			speedTestButton.setVisibility(View.GONE);
		}

		za.velretro.com.Util.AppLogger.flush();

		wifiConnectionManager.startCookieSync(app);

		IntentFilter filter = new IntentFilter(za.velretro.com.broadcast.UsageHelper.USAGE_DATA_REFRESHED_ACTION);
		registerReceiver(wifiStateReceiver, filter);

		// The first launch goes back to StartActivity, moved to the front of the task if it
		// already exists, and asks it to return here afterwards.
		if (App.isFirstLaunch())
		{
			// App is starting up for the first time. Go back to StartActivity
			Intent intent = new Intent(this, StartActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

			intent.putExtra("RETURN_TO_PREV_ACTIVITY", true);
			startActivity(intent);
		} else
		{
			// not activated yet: either the default bundle or no provisioned profile present
			if (((state == 0) && prefs.isDefaultBundle()) || (!za.velretro.com.Update.ProvisionUtil.isNonEmptyProfilePresent(this) && !prefs.isDefaultBundle() && (state == 0)))
			{
				za.velretro.com.Util.AppLogger.i(TAG, "onResume: show activation screen");
				za.velretro.com.Update.ProvisionManager provisionManager = za.velretro.com.Update.ProvisionManager.getInstance(getApplicationContext());
				za.velretro.com.Update.ProvisionStatus status = provisionManager.getLastProvisionStatus();

				// While provisioning, configuration or registration is still running, the
				// activation screen is reopened. Otherwise the welcome flow starts, and the splash
				// opens at most once, guarded by the App flag.
				if (status == za.velretro.com.Update.ProvisionStatus.STATUS_PROVISION_IN_PROGRESS ||
						status == za.velretro.com.Update.ProvisionStatus.STATUS_CONFIGURATION_IN_PROGRESS ||
						status == za.velretro.com.Update.ProvisionStatus.STATUS_ACCURIS_REGISTRATION_IN_PROGRESS)
				{
					// A provisioning has already started. Restart the Activation screen
					Intent intent = new Intent(this, ActivationActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					za.velretro.com.Util.AppLogger.ui(za.velretro.com.Util.AppLogger.getTag(this), "Launching Activation Activity....");
				} else
				{
					// Proceed to activation
					WelcomeLauncher launcher = new WelcomeLauncher(this);
					launcher.startActivity();
					if (!app.splashDisplayed())
					{
						app.setSplashDisplayed(true);
						Intent splashIntent = new Intent(this, SplashActivity.class);
						startActivityForResult(splashIntent, ACTIVATION_REQUEST);
					}
				}
			}
			else
			{
				// The normal screen needs both a non-zero activated state in the prefs and the
				// connection manager reporting activation; if these disagree, the waiting screen
				// is shown.
				if (prefs.getAppActivatedState() != 0 && wifiConnectionManager.isActivated())
				{
					za.velretro.com.Util.AppLogger.i(TAG, "onResume: show normal screen");
					// Listen to WIFI RSSI events
					za.velretro.com.bus.EventCenter.getInstance().subscribe(OMWiFiRssiEvent.class, wifiRssiListener);
					if (registeredExtra)
					{
						za.velretro.com.Ui.dialog.ActivationDialogHelper dialogHelper = new za.velretro.com.Ui.dialog.ActivationDialogHelper(
								getSupportFragmentManager(), this);
						dialogHelper.showRegistrationSuccess();
						registeredExtra = false;
					}
					// updateUi casts this on to WiFiNetwork in the cases that use it.
					za.velretro.com.conn.ConnectionInfo info = (za.velretro.com.conn.ConnectionInfo) networkManager.getActiveNetwork();
					updateUi(info);
					updateDataUsage();
					try
					{
						// Cancels the notification with id 2; any exception is logged and does not
						// stop the resume.
						NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						mNM.cancel(2);
					} catch (Exception e)
					{
						za.velretro.com.Util.AppLogger.e(TAG, e.getMessage());
					}
					App application = (App) App.getContext();
					// The usage event is sent once per app start; setStartupDone makes later
					// resumes skip it.
					if (application.isStartup())
					{
						// send usage in the dispatch queue
						za.velretro.com.dispatch.EventManager.getInstance().dispatchEvent(new za.velretro.com.dispatch.UsageEvent(), 4);
						application.setStartupDone();
					}

					// Runs on every normal resume, separate from the preview refreshes that
					// updateUi does when the state changes.
					showHotspotFinder();
					za.velretro.com.bus.EventCenter.getInstance().subscribe(OMAvailableNetworksEvent.class, availableNetworksListener);
					za.velretro.com.bus.EventCenter.getInstance().subscribe(OMConnectionProgressEvent.class, connectionProgressListener);
					za.velretro.com.bus.EventCenter.getInstance().subscribe(OMProgressMeterEvent.class, progressMeterListener);
				} else
				{
					za.velretro.com.Util.AppLogger.i(TAG, String.format("onResume: show waiting screen %d/%s", prefs.getAppActivatedState(), wifiConnectionManager.isActivated()));
					// The splash opens only if it has not yet been shown, using the same App flag
					// as the activation path.
					if (!app.splashDisplayed())
					{
						app.setSplashDisplayed(true);
						Intent splashIntent = new Intent(this, SplashActivity.class);
						startActivityForResult(splashIntent, ACTIVATION_REQUEST);
					}
				}
			}
		}
	}


}
