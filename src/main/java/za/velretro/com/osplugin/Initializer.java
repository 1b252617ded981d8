package za.velretro.com.osplugin;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import za.velretro.com.Util.App;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.events.OMLocationRequestEvent;
import za.velretro.com.osplugin.location.LocationHelper;
import za.velretro.com.service.ServiceLocator;

/* The controlling class for the OS Plugin module */
public final class Initializer {
	/**
	 * The plugin log identifier
	 */
	private static String logTag = "OM.Initializer";

	/**
	 * singleton instance.
	 */
	private static Initializer instance = null;

	/**
	 * singleton LocationManager object. Created when getLocationManagerInstance
	 * is invoked for the first time and reused subsequently
	 */
	private static LocationManager locationManager = null;

	/**
	 * singleton ConnectivityManager object. Created when
	 * getConnectivityManager methods is invoked for the first time and reused
	 * subsequently
	 */
	private static ConnectivityManager connectivityManager = null;

	/**
	 * singleton WifiManager object. Created when getWifiManager methods
	 * is invoked for the first time and reused subsequently
	 */
	private static WifiManager wifiManager = null;

	/**
	 * receiver for connection state changes
	 */
	private ConnectivityReceiver connectionReceiver = null;

	/**
	 * receiver for screen on/off intents
	 */
	private ScreenReceiver screenReceiver = null;

	/**
	 * minimal receiver to handle shutdown intents
	 */
	private ShutdownReceiver shutdownReceiver = null;

	/**
	 * receiver for locale change receivers
	 */
	private LocaleReceiver localeReceiver = null;

	/**
	 * receiver for Wifi state changes
	 */
	private WifiStateReceiver wifiStateReceiver = null;

	/**
	 * receiver for Wifi Network charges
	 */
	private WifiNetworkChangeReceiver wifiNetworkReceiver = null;

	/**
	 * Receiver for receiving Wifi scan results
	 */
	private WifiScanResultReceiver scanResultReceiver = null;

	/**
	 * Receiver for receiving Wifi SupplicantState changes
	 */
	private SupplicantStateReceiver supplicantStateReceiver = null;

	/**
	 * Receiver for receiving Wifi supplicant connection changes
	 */
	private SupplicantConnectionReceiver supplicantConnectionReceiver = null;

	/**
	 * Receiver for Wifi Rssi changes
	 */
	private WifiRssiReceiver rssiReceiver = null;

	/**
	 * listener for asynchronous location callback from the app
	 */
	private LocationRequestListener locationRequestListener;

	/**
	 * Application context.
	 */
	private Context context;

	/**
	 * instance of the helper class
	 */
	private WifiIntentHelper wifiIntentHelper;
	/**
	 * Both helpers are fetched once in the constructor and reused by the register calls below.
	 */
	private DeviceIntentHelper deviceIntentHelper;

	/**
	 * private constructor
	 *
	 * @param context
	 *            application context to use
	 */
	private Initializer(Context context) {
		this.context = context;
		wifiIntentHelper = WifiIntentHelper.getInstance();
		deviceIntentHelper = DeviceIntentHelper.getInstance();
		// Location updates are registered here, before any location request event has been
		// received.
		LocationHelper.getInstance(context).register(true);

		connectionReceiver = new ConnectivityReceiver();
		screenReceiver = new ScreenReceiver();
		localeReceiver = new LocaleReceiver();
		shutdownReceiver = new ShutdownReceiver();
		locationRequestListener = new LocationRequestListener();

		// The receivers were just created above, so these null checks never take their inner
		// branch here.
		if (connectionReceiver == null) {
			connectionReceiver = new ConnectivityReceiver();
		}
		deviceIntentHelper.registerConnectivityIntent(this.context, connectionReceiver);

		deviceIntentHelper.registerScreenIntent(this.context, screenReceiver);

		deviceIntentHelper.registerLocaleIntent(this.context, localeReceiver);

		deviceIntentHelper.registerShutdownIntent(this.context, shutdownReceiver);

		if (locationRequestListener == null) {
			locationRequestListener = new LocationRequestListener();
		}
		// Location request events reach the listener only after this subscription, so events
		// published before the first getInstance are not seen.
		ServiceLocator.getEventCenter().subscribe(OMLocationRequestEvent.class, locationRequestListener);
	}

	/**
	 * Static method to create singleton ConnectivityManager object when
	 * getConnectivityManager methods is invoked for the first time and returns
	 * the same ConnectivityManager object subsequently.
	 *
	 * @param context
	 *            - the application context to user
	 *
	 * @return - ConnectivityManager object which returned by the OS
	 */
	static ConnectivityManager getConnectivityManager(Context context) {
		// Check if we have object or not. If not create new one.
		if (connectivityManager == null) {
			// Cached in a static field, so the first caller's context decides which context the
			// service is taken from.
			connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		}

		return connectivityManager;
	}// getConnectivityManager

	/**
	 * The first call builds the instance, which also registers the device receivers and the
	 * location listener; not synchronized.
	 */
	public static Initializer getInstance() {
		if (instance == null) {
			instance = new Initializer(App.getContext());
		}

		return instance;
	} 

	/**
	 * Gets the singleton wifi manager.
	 *
	 * @return the WifiManager instance, or null if the service doesn't exist.
	 */
	final WifiManager getWifiManager() {
		// Check if we have object or not. If not create new one.
		if (wifiManager == null) { // First time. So create manager
			// A null result is cached as null, so every later call asks the system service again.
			wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (wifiManager == null) {
				AppLogger.error(logTag, "wifi service doesnt exist");
			}
		}

		return wifiManager;
	}// getWifiManager

	/**
	 * Creates the singleton LocationManager object when this method is invoked
	 * for the first time and returns the same LocationManager object
	 * subsequently.
	 *
	 * @return - LocationManager object which returned by the OS.
	 */
	public final LocationManager getLocationManagerInstance() {
		// Check if we have object or not. If not create new one.
		if (locationManager == null) {
			// Uses the application context from App rather than the stored context.
			locationManager = (LocationManager) App.getContext().getSystemService(Context.LOCATION_SERVICE);
			if (locationManager == null) {
				AppLogger.error(logTag, "LocationManager service doesnt exist");
			}
		}

		return locationManager;
	} 

	/**
	 * Must be called separately; the constructor registers only the device receivers, not the wifi
	 * ones.
	 */
	public final void registerWifiIntents() {
		AppLogger.info(logTag, "registering for wifi events");
		// Any exception stops the remaining registrations, and the receivers already registered
		// stay registered.
		try {
			if (wifiStateReceiver == null) {
				wifiStateReceiver = new WifiStateReceiver();
			}
			wifiIntentHelper.registerWifiStateIntent(context, wifiStateReceiver);

			if (scanResultReceiver == null) {
				scanResultReceiver = new WifiScanResultReceiver();
			}
			wifiIntentHelper.registerScanResultIntent(context, scanResultReceiver);

			if (wifiNetworkReceiver == null) {
				wifiNetworkReceiver = new WifiNetworkChangeReceiver();
			}
			wifiIntentHelper.registerWifiNetworkIntent(context, wifiNetworkReceiver);

			if (rssiReceiver == null) {
				rssiReceiver = new WifiRssiReceiver();
			}
			wifiIntentHelper.registerRssiIntent(context, rssiReceiver);

			if (supplicantConnectionReceiver == null) {
				supplicantConnectionReceiver = new SupplicantConnectionReceiver();
			}
			wifiIntentHelper.registerSupplicantConnectionIntent(context, supplicantConnectionReceiver);

			if (supplicantStateReceiver == null) {
				supplicantStateReceiver = new SupplicantStateReceiver();
			}
			wifiIntentHelper.registerSupplicantStateIntent(context, supplicantStateReceiver);
		} catch (Exception ex) {
			AppLogger.error(logTag, "Exception:", ex.getMessage());
		}
	}// registerWifiIntents

}
