package za.velretro.com.netassess;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import za.velretro.com.Hotspot.HotspotLocationFinder;
import za.velretro.com.Update.ActivationStatus;
import za.velretro.com.Update.ProvisionState;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.ThreadEvent;
import za.velretro.com.Util.EventThread;
import za.velretro.com.Util.StringUtils;
import za.velretro.com.bus.EventCenter;
import za.velretro.com.bus2.ProvisionCallback;
import za.velretro.com.bus2.ProvisionReceiver;
import za.velretro.com.config.ConfigManager;
import za.velretro.com.config.IdentitySearchMode;
import za.velretro.com.conn.ConnectionInfo;
import za.velretro.com.conn.mds.CellNetworkInfo;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.conn.wlan.WifiConnectionManager;
import za.velretro.com.conn.wlan.WifiUtil;
import za.velretro.com.events.OMAssessUpdateEvent;
import za.velretro.com.events.OMAvailableNetworksEvent;
import za.velretro.com.events.OMConnectionEvent;
import za.velretro.com.events.OMConnectionProgressEvent;
import za.velretro.com.events.OMHotspotGeocodeStatus;
import za.velretro.com.events.OMLocaleEvent;
import za.velretro.com.events.OMProvisionEvent;
import za.velretro.com.events.OMRecentConnectionHistoryEvent;
import za.velretro.com.events.OMWiFiNetworkExclusiveChangeEvent;
import za.velretro.com.events.WifiEventType;
import za.velretro.com.events.wifi.OMWiFiRssiEvent;
import za.velretro.com.events.wifi.OMWiFiScanResultEvent;
import za.velretro.com.events.wifi.OMWiFiStateChangeEvent;
import za.velretro.com.state.ConnectionOrigin;
import za.velretro.com.state.ConnectionState;

/**
 * <p/>
 * Keeps a list of current Wifi networks we know about.  Also keeps the currently connected network
 * with complete info.
 * <p/>
 * Network updates are published through broadcast events.
 *
 */
public final class NetworkService extends EventThread implements ProvisionCallback {
    /**
     * Single process-wide instance, created lazily in getInstance under the class lock.
     */
    private static NetworkService instance;

    /**
     * The log tag, read by the listeners of this package as service.tag.
     */
    final String tag = "OM.NetworkService";

    /**
     * Assigned only in initialize; code paths that post assessments before initialize would see it
     * null.
     */
    NetworkAssessHandler manager;
    private Context context;

    private GeocodeStatusListener geocodeListener;
    /**
     * Set while the Wi-Fi radio is disabled so that late scan results do not repopulate a list
     * that was just cleared.
     */
    private boolean radioOff = false;

    // poor mans multimap. key=ssid, value=networks list
    private HashMap<String, WifiNetworkMap> networksBySsid = null;
    private ProvisionReceiver registrar = new ProvisionReceiver();

    // keep state of all networks seen - current networks and networks that have been filtered out.
    // filtered out networks are kept so that when profiles are updated they can be processed again
    NetworkCollection networkCollection = new NetworkCollection();
    private boolean initialized = false;
    private NetworkSorter networkSorter = new NetworkSorter();
    /**
     * Networks dropped by shouldFilter, kept so a profile update can re-run them and so repeat
     * scans skip the directory lookup.
     */
    private NetworkFinder filteredNetworks;

    private NetworkService() {
        super("OM.NetworkService");
        networksBySsid = new HashMap<String, WifiNetworkMap>();
        filteredNetworks = new NetworkFinder();
    }

    /**
     * Clear out the currently tracked networks
     */
    private void clearNetworks() {
        // Empties the visible list, the active network, the SSID map and the filtered list
        // together so none of them refers to networks the others dropped.
        networkCollection.clearNetworks();
        networkCollection.clearActiveNetwork();
        networksBySsid.clear();
        filteredNetworks.networks.clear();
    }

    /**
     * Updates the current network list with a new scan
     *
     * @param scanResultList
     */
    private void updateNetworkList(List<ScanResult> scanResultList) {
        AppLogger.debug(tag, "updating network list - start");
        // A null or empty scan means nothing is in range, so every tracked network, including the
        // active one, is dropped.
        if (scanResultList == null || scanResultList.size() == 0) {
            AppLogger.verbose(tag, "received empty scan list");
            clearNetworks();
        } else {
            // Add the current scan results only, since the history will be kept with the networks
            List<WiFiNetwork> updatedNetworks = new ArrayList<WiFiNetwork>();

            List<WiFiNetwork> newNetwork = new ArrayList<WiFiNetwork>();
            List<WiFiNetwork> filteredUpdatedNetworks = new ArrayList<WiFiNetwork>();
            // The SSID map is rebuilt from this scan alone; BSSIDs from earlier scans do not
            // survive.
            networksBySsid.clear();

            // keep a list of processed ssids, so that we don't process duplicates
            List<String> alreadySeen = new ArrayList<String>();

            for (ScanResult result : scanResultList) {
                // Hidden networks report an empty SSID and are skipped entirely.
                if (!StringUtils.isNullOrEmpty(result.SSID)) {
                    // is this network already in the collection?
                    WiFiNetwork wn = new WiFiNetwork();
                    wn.updateFromScanResult(result);

                    // Is this network in the filtered list
                    WiFiNetwork filteredWiFiNetwork = filteredNetworks.getNetwork(wn.ssid, wn.security);
                    // A network filtered last scan stays filtered without re-reading its records,
                    // until a provision update clears the filtered list.
                    if (filteredWiFiNetwork != null) {
                        // yes already in the filtered list
                        filteredUpdatedNetworks.add(wn);
                        continue;
                    } else {
                        // Only the first BSSID seen for an SSID goes into the collection; later
                        // BSSIDs with the same SSID only reach the SSID map below.
                        if (!alreadySeen.contains(result.SSID)) {
                            // check the network collection
                            WiFiNetwork wn1 = networkCollection.getNetwork(wn.ssid, wn.security);
                            // Networks already in the collection keep their object, and with it
                            // any assessment results, and only get a fresh signal.
                            if (wn1 == null) {
                                // Failed to find the network - it is a new network

                                // Load directory record to fill in the security
                                loadNetworkRecord(wn);

                                // Filter if required
                                if (shouldFilter(wn)) {
                                    // Filtered so put in the filtered list and continue
                                    filteredUpdatedNetworks.add(wn);
                                    // Filtered networks are never sent for assessment and never
                                    // reach the SSID map.
                                    AppLogger.info(tag, "Filtered network:", wn.ssid);
                                    continue;
                                }

                                // Only networks new to the collection are queued for assessment;
                                // existing ones are not reassessed on each scan.
                                newNetwork.add(wn);

                                // send this new network to the NetworkAssessHandler for assessment
                                manager.postAssessNetwork(wn);
                            } else {
                                // network is already in the collection
                                // update the signal value on the existing network
                                wn1.setSignal(result.level);
                                updatedNetworks.add(wn1);
                            }

                            // network is in the collection - calculate the UISignalLevel
                            wn = wn1 != null ? wn1 : wn;
                            // Maps the raw RSSI onto four bars, 0 to 3.
                            int uiSignalLevel = calculateSignalLevel(wn.signal, 4);
                            wn.setUISignalLevel(uiSignalLevel);
                            alreadySeen.add(result.SSID);
                        }
                    }

                    // update the networksBySsid multimap
                    if (wn != null) {
                        // The first network for an SSID fixes the active BSSID for that entry.
                        WifiNetworkMap nmap = networksBySsid.get(wn.ssid);
                        if (nmap == null) {
                            // This is a new network so create an entry
                            nmap = new WifiNetworkMap(wn);
                            // A null BSSID is stored as an empty string so the active BSSID is
                            // never null.
                            wn.bssid = StringUtils.null2Empty(wn.bssid);
                            nmap.setActiveBSSID(wn.bssid);
                            networksBySsid.put(wn.ssid, nmap);
                        } else {
                            // add the wn record to the existing map
                            nmap.addWifiNetwork(wn);
                        }
                    }
                }
            }

            // Sort the networks
            List<WiFiNetwork> sortedNetworks = new ArrayList<WiFiNetwork>();
            // Existing networks go before new ones ahead of sorting, so the sorter sees a stable
            // starting order.
            sortedNetworks.addAll(updatedNetworks);
            sortedNetworks.addAll(newNetwork);
            networkSorter.sortNetworks(sortedNetworks);

            // purge the network list
            networkCollection.clearNetworks();
            NetworkCollection collection = networkCollection;
            // Readers of the collection take this lock, so the list is never seen half filled.
            synchronized (collection.lock) {
                collection.networks.addAll(sortedNetworks);
            }

            // now purge filteredNetwork list
            filteredNetworks.networks.clear();
            // Add all the filtered networks to the filtered name collection
            filteredNetworks.networks.addAll(filteredUpdatedNetworks);
        }

        AppLogger.debug(tag, "updating network list - end");
    }

    /**
     * Fills in the directory record and the CM policy for the SSID; shouldFilter depends on both,
     * so this must run first.
     */
    private void loadNetworkRecord(WiFiNetwork wn) {
        if (wn != null) {
            AppLogger.info(tag, "loadDirectoryRecord for Network=", wn.ssid);
            wn.loadDirectoryRecord(context);

            // Get the CMP records
            wn.networkRecordSet = ConfigManager.getInstance(context).getCMPolicy(wn.ssid);
        }
    }

    /**
     * Broadcasts the {@link OMAvailableNetworksEvent}
     */
    private void broadcastNetworks(WifiEventType action) {
        AppLogger.info(tag, networkCollection.toString());
        // Listeners get a clone, so later scans do not change a list they are still reading.
        NetworkCollection availableNetworks = getNetworkCollection();
        OMAvailableNetworksEvent evt = new OMAvailableNetworksEvent(availableNetworks, action);
        EventCenter.getInstance().broadcast(evt);
    }

    /**
     * Returns true if the network should be filtered out of the list
     *
     * @param wn
     */
    private boolean shouldFilter(WiFiNetwork wn) {
        // Defaults to filtering, so a null network is always filtered.
        boolean filter = true;
        // Filter networks the CM policy hides, and 802.1X networks whose record is not from the directory
        if (wn != null && (wn.networkRecordSet == null || !wn.networkRecordSet.getDoNoShow())) {
            if (wn.networkRecord != null && wn.networkRecord.is8021X()
                    && wn.networkRecord.getSource() != IdentitySearchMode.DIRECTORY) {
                AppLogger.debug(tag, String.format("Filtered network: %s(%s-%s)", wn.ssid, wn.security, wn.bssid));
            } else {
                filter = false;
            }
        }

        return filter;
    }

    // ***************************************************************************************
    // Publicly callable methods
    // ***************************************************************************************
    /**
     * Gets the instance of the NetworkService
     *
     * @return
     */
    public static synchronized NetworkService getInstance() {
        if (instance == null) {
            instance = new NetworkService();
        }

        return instance;
    }

    /**
     * Uses the platform mapping of RSSI onto numLevels buckets, 0 to numLevels - 1.
     */
    public final int calculateSignalLevel(int rssi, int numLevels) {
        return WifiManager.calculateSignalLevel(rssi, numLevels);
    }

    public final WiFiNetwork getActiveNetwork() {
        WiFiNetwork wn = null;
        ActiveNetworkInfo info = networkCollection.getActiveNetworkInfo();
        if (info != null) {
            wn = info.getNetwork();
        }

        return wn;
    }

    public final ActiveNetworkInfo getActiveNetworkInfo() {
        return networkCollection.getActiveNetworkInfo();
    }

    /**
     * Get a list of associated BSSIDs for this SSID
     *
     * @param ssid
     * @return List<String>
     */
    public final List<String> getAssociatedBSSIDs(String ssid) {
        // Returns an empty list, never null, when the SSID is not in the last scan.
        List<String> bssid = new ArrayList<String>();
        WifiNetworkMap nmap;
        List<WiFiNetwork> nvals = null;

        if (networksBySsid != null) {
            nmap = networksBySsid.get(ssid);
            if (nmap != null) {
                nvals = nmap.getWifiNetworks();
            }
        }
        if (nvals != null) {
            Iterator<WiFiNetwork> iterator = nvals.listIterator();
            while (iterator.hasNext()) {
                bssid.add(iterator.next().bssid);
            }
        }

        return bssid;
    }

    /**
     * Returns the CellNetworkInfo object used for a mds connection
     *
     * @return CellNetworkInfo object or null if none set
     */
    public final CellNetworkInfo getMdsNetwork() {
        return networkCollection.getMdsNetwork();
    }

    /**
     * Always returns a network, creating one for an SSID and security not seen in a scan, so
     * callers can ask about networks out of range.
     */
    public final WiFiNetwork getNetwork(String ssid, String security) {
        WiFiNetwork wn;
        synchronized (this) {
            wn = networkCollection.getNetwork(ssid, security);
            if (wn == null) {
                // Didn't find the network - create it so that it can be assessed
                wn = new WiFiNetwork(ssid, "", "", 0, 0.0);
                wn.setSecurity(security);
                WiFiNetwork filteredWiFiNetwork = filteredNetworks.getNetwork(ssid, security);
                // update main collection with this entry
                if (filteredWiFiNetwork == null) {
                    // get the network record from configmanager and directory
                    loadNetworkRecord(wn);

                    // Add to the list
                    if (!shouldFilter(wn)) {
                        NetworkCollection collection = networkCollection;
                        synchronized (collection.lock) {
                            collection.networks.add(wn);
                        }
                        // send this new network to the NetworkAssessHandler for assessment
                        manager.postAssessNetwork(wn);
                    } else {
                        filteredNetworks.networks.add(wn);
                        AppLogger.info(tag, "***Filtered network:", wn.ssid);
                    }

                    // Get the network back - it might be a different object than used for assessment
                    WiFiNetwork wn1 = networkCollection.getNetwork(ssid, security);
                    if (wn1 != null) {
                        wn = wn1;
                    }
                }
            }

            // Always return a clone so its safe to bang on in the thread that called this
            wn = wn.clone();
        }

        return wn;
    }

    /**
     * Make a clone copy of the NetworkCollect and return it.
     *
     * @return NetworkCollection
     */
    public final NetworkCollection getNetworkCollection() {
        return networkCollection.clone();
    }

    public final int getNetworkCount() {
        // Returns 0 when the collection is null.
        return networkCollection == null ? 0 : networkCollection.getNetworkCount();
    }

    /**
     * Creates the NetworkAssessmentHandler and register for the events
     */
    public final void initialize(Context context) {
        // Only the first call runs; later calls, even with a different context, are ignored.
        if (!initialized) {
            this.context = context;
            super.start();

            // The handler needs the context before any listener below can post assessments to it.
            manager = NetworkAssessHandler.getInstance();
            manager.setContext(this.context);

            // Create the hotspot location finder here
            new HotspotLocationFinder();

            // register for all the events !
            EventCenter bus = EventCenter.getInstance();
            bus.subscribe(OMWiFiScanResultEvent.class, new ScanResultListener(this));
            bus.subscribe(OMConnectionEvent.class, new ConnectionEventListener(this));
            bus.subscribe(OMRecentConnectionHistoryEvent.class, new RecentHistoryListener(this));
            bus.subscribe(OMWiFiRssiEvent.class, new RssiEventListener(this));
            bus.subscribe(OMWiFiStateChangeEvent.class, new WifiStateListener(this));
            bus.subscribe(OMWiFiNetworkExclusiveChangeEvent.class, new ExclusiveChangeListener(this));
            geocodeListener = new GeocodeStatusListener(this);
            bus.subscribe(OMHotspotGeocodeStatus.class, geocodeListener);
            bus.subscribe(OMAssessUpdateEvent.class, new AssessUpdateListener(this));
            bus.subscribe(OMLocaleEvent.class, new LocaleChangeListener(this));

            AppLogger.info(tag, "registered for events - success");

            // Provision callbacks are registered only after the listeners, so reprocessing never
            // runs before the handler is set up.
            initialized = true;
            registrar.register(this);
        }
    }

    @Override
    protected final void onEvent(ThreadEvent evt) {
        // All events run on this service's own thread, posted by the listeners below; scan and
        // connection handling also hold the instance lock.
        if (evt instanceof ScanCompleteEvent) {
            ScanCompleteEvent sce = (ScanCompleteEvent) evt;

            synchronized (this) {
                // While the radio is off, scan results are dropped, so a clear done on disable is
                // not undone by a queued scan.
                if (radioOff) {
                    AppLogger.info(tag, "ignoring scan result as wifi radio is OFF");
                } else {
                    updateNetworkList(sce.getScannedNetworks());
                    broadcastNetworks(WifiEventType.ScanCompleted);
                }
            }
        } else if (evt instanceof WifiRadioEvent) {
            WifiRadioEvent wre = (WifiRadioEvent) evt;
            int state = wre.getRadioState();
            String msg = String.format("Wi-Fi status changed: %s",
                    WifiConnectionManager.getHumanReadableWifiState(state));
            AppLogger.info(tag, msg);

            // Only DISABLED sets the off flag; every other state, including one still in
            // transition, turns it back on.
            if (state == WifiManager.WIFI_STATE_DISABLED) {
                AppLogger.info(tag, "WIFI disabled - removing all networks from list");
                clearNetworks();
                radioOff = true;
                broadcastNetworks(WifiEventType.ScanCompleted);
            } else {
                radioOff = false;
            }
        } else if (evt instanceof RssiChangeEvent) {
            RssiChangeEvent rce = (RssiChangeEvent) evt;
            // update the signal value in the activenetwork
            NetworkCollection collection = networkCollection;
            int rssi = rce.getRssi();
            if (collection.activeNetwork != null) {
                // Only the active network's signal changes; the copy in the scan list keeps the
                // value from the last scan.
                collection.activeNetwork.getNetwork().signal = rssi;
            }
        } else if (evt instanceof ConnectionProgressEvent) {
            ConnectionProgressEvent cpe = (ConnectionProgressEvent) evt;
            if (cpe == null) {
                AppLogger.error(tag, "encountered null connection progress event argument");
            } else {
                synchronized (this) {
                    // update the ACTIVE network information
                    ConnectionInfo conn = cpe.connection;
                    if (conn instanceof WiFiNetwork) {
                        // this is a wifi network
                        final WiFiNetwork wn = (WiFiNetwork) cpe.connection;
                        ConnectionState state = cpe.state;
                        AppLogger.debug(tag, String.format("Network=%s Status=%s", wn.ssid, state.toString()));

                        // update the active network record
                        NetworkCollection collection = networkCollection;
                        ConnectionOrigin mode = cpe.mode;
                        int statusCode = cpe.statusCode;
                        Object extras = cpe.extras;
                        if (wn != null) {
                            if (StringUtils.isNullOrEmpty(wn.ssid)) {
                                AppLogger.error("OM.NetworkCollection", "SSID null/empty not setting Active network");
                            } else {
                                WiFiNetwork existing;
                                // The first progress event reuses the scanned network for the
                                // SSID, so the active network and the list entry are the same
                                // object.
                                if (collection.activeNetwork == null) {
                                    collection.activeNetwork = new ActiveNetworkInfo();
                                    existing = collection.getNetwork(wn.ssid);
                                } else {
                                    existing = collection.activeNetwork.getNetwork();
                                }
                                ActiveNetworkInfo info = collection.activeNetwork;
                                info.network = existing == null ? wn : existing;
                                // Copies the event's data into the stored object instead of
                                // replacing it, keeping references held elsewhere valid.
                                info.network.copy(wn);
                                info.connectionMode = mode;
                                info.statusCode = statusCode;
                                info.extra = extras;
                                AppLogger.debug("OM.NetworkCollection", "set Active network success");
                            }
                        }

                        // now check the event ID. and clean up the MDS or active network info
                        if (state == ConnectionState.DISCONNECTED) {
                            networkCollection.clearActiveNetwork();
                        } else if (state == ConnectionState.RECEIVED_IP) {
                            // Getting an IP on Wi-Fi ends any mobile data connection that was
                            // tracked.
                            networkCollection.clearMdsNetwork();
                        }
                    } else if (conn instanceof CellNetworkInfo) {
                        if (cpe.state == ConnectionState.DISCONNECTED) {
                            networkCollection.clearMdsNetwork();
                            AppLogger.info(tag, "DISCONNECTED - removed MDS network");
                        } else if (cpe.state == ConnectionState.CONNECTED) {
                            CellNetworkInfo cnf = (CellNetworkInfo) conn;
                            networkCollection.mdsNetwork = cnf;
                            AppLogger.info(tag, "CONNECTED - added MDS network");
                        }
                    }

                    // broadcast the connection progress on the main thread
                    OMConnectionProgressEvent omce = new OMConnectionProgressEvent(cpe.state, cpe.connection,
                            cpe.mode, cpe.statusCode, cpe.accumulator, cpe.extras);
                    EventCenter bus = EventCenter.getInstance();
                    // The UI gets the progress on the main thread; the network-list broadcast
                    // after it does not ask for that.
                    bus.broadcastOnMainThread(omce);

                    // broadcast the av networks event with status update flag
                    // to make the UI decide whether to refresh the whole networklist.
                    broadcastNetworks(WifiEventType.ConnectionStatusUpdate);
                }
            }
        } else if (evt instanceof AssessUpdateEvent) {
            // the network has been updated
            AssessUpdateEvent aue = (AssessUpdateEvent) evt;
            if (aue != null) {
                AppLogger.info(tag, "AssessUpdate for network=", aue.getNetwork().ssid);
                // Broadcast so that the UI updates itself
                if (this.networkCollection.getNetworkCount() > 0) {
                    broadcastNetworks(WifiEventType.AssessmentUpdate);
                }
            }
        }
    }

    @Override
    public final void onProvisionCallback(OMProvisionEvent evt) {
        ProvisionState state = evt.getOperationState();
        ActivationStatus result = evt.getResult();

        // Only a successful, completed provision rebuilds the list; other states and results are
        // ignored.
        if (state == ProvisionState.PROVISION_COMPLETED && result == ActivationStatus.SUCCESS) {
            AppLogger.info(tag, "provision completed event received, will update network collection");

            // reprocess the networks with the updated profiles
            ProvisionUpdateTask upd = new ProvisionUpdateTask(this);
            NetworkService service = upd.service;
            AppLogger.info(service.tag, "updating networks after profile update");
            synchronized (service) {
                service.networkCollection.clearNetworks();
                // Clearing the filtered list as well makes every scanned network go through the
                // new profiles again.
                service.filteredNetworks.networks.clear();

                // reload the networks from the latest scan
                List<ScanResult> scanResultList = WifiUtil.getScanResult();
                service.updateNetworkList(scanResultList);
                // we want to re-add the active network to the networkcollection list
                ActiveNetworkInfo info = service.networkCollection.getActiveNetworkInfo();
                if (info != null) {
                    WiFiNetwork activeWn = info.getNetwork();
                    // The active network is matched by SSID alone in the scan list, but by SSID
                    // and security in the filtered list.
                    WiFiNetwork collectionWifiNetwork = service.networkCollection.getNetwork(activeWn.ssid);
                    if (collectionWifiNetwork == null) {
                        AppLogger.info(service.tag, "network not found in scanned collection, looking in filtered list");
                        collectionWifiNetwork = service.filteredNetworks.getNetwork(activeWn.ssid, activeWn.security);
                    }

                    if (collectionWifiNetwork == null) {
                        AppLogger.error(service.tag, "network not found in filtered collection, will use older active network");
                        collectionWifiNetwork = activeWn;
                    }

                    // The rebuilt entry lacks the connection status, so it is carried over from
                    // the old active network.
                    collectionWifiNetwork.setConnectionStatus(activeWn.getConnectionStatus());
                    info.network = collectionWifiNetwork;
                    AppLogger.info(service.tag, "updated active network information with new configuration");
                }
                service.broadcastNetworks(WifiEventType.ProvisionCompleted);
            }
            AppLogger.info(service.tag, "networks updatated after profile update");
        }
    }
}
