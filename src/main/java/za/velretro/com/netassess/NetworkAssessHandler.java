/*
 * Runs WiFi network assessment on its own event thread: the post methods wrap a network, a geocode
 * result or a recent connection record in an event, and onEvent picks a path by the event's exact
 * class. Each path fills the network's NetworkAssessParams in a fixed order: first directory,
 * blacklist, whitelist and stored history values, then geocode info. It then calls the assessor
 * and stores the confidence and annotation. The geocode status and SSID list are shared handler
 * state that later single-network assessments reuse. The context is read by the stores, database,
 * config manager and resources while events run, so setContext should come first.
 */
package za.velretro.com.netassess;

import android.content.Context;

import com.cytaren.networkassess.NetworkAssessParams;
import com.cytaren.networkassess.NetworkAssessResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import za.velretro.com.R;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.EventThread;
import za.velretro.com.Util.MemoryUtil;
import za.velretro.com.Util.ThreadEvent;
import za.velretro.com.config.ConnectionHistoryRecord;
import za.velretro.com.e.diagnostics.MessageResource;
import za.velretro.com.blacklist.ConnectionDatabase;
import za.velretro.com.bus.EventCenter;
import za.velretro.com.events.OMAssessUpdateEvent;
import za.velretro.com.events.OMRecentConnectionHistoryEvent;

/**
 * NetworkAssessHandler:
 * Singleton. Assesses WiFi networks and sets their confidence level.
 * <ul>
 * <li>Encapsulates a thread (inherits EventThread), so the assessor is called serially.
 * <li>Posts assess events to the thread queue.
 * <li>Applies blacklist/whitelist state, connection history and geocode status to the assessment parameters.
 * </ul>
 */
public final class NetworkAssessHandler extends EventThread
{
	/**
	 * Created lazily by getInstance; since the constructor starts the thread, creating the
	 * instance also starts event processing.
	 */
	private static NetworkAssessHandler instance;
	private static String TAG = "OM.NetworkAssessHandler";
	private Context context;
	
	// Network assessor
	private za.velretro.com.networkassess.NetworkAssessHelper assessor = za.velretro.com.networkassess.NetworkAssessHelper.getInstance();

	private final int historyLimit = 100;

	// Geocode status and SSID list
	int geocodeStatus = 0;
	/**
	 * SSIDs that count as in range for the latest geocode result; together with geocodeStatus it
	 * is written by the AssessGeocodeEvent constructor and again in onEvent, and read by
	 * applyGeocodeParams on every later assessment.
	 */
	List ssidList;

	/**
	 * Starts the event thread as soon as the handler exists, so no separate start call is needed.
	 */
	public NetworkAssessHandler()
	{
		super(TAG);
		super.start();
	}

	/**
	 * Fills the directory-derived parameters once per network: the guard skips networks already
	 * marked or not supported, and setDirParamsAssessed(true) at the end is reached even when
	 * loading history fails, since that failure is only logged.
	 */
	private void applyNetworkParams(Context context, za.velretro.com.conn.wlan.WiFiNetwork network)
	{
		if ((network != null)	&& network.isDirParamsAssessed() == false	&& network.isAssessSupported() == true)
		{
			if (network.getAssessmentParams() == null)
				network.setAssessmentParams(new NetworkAssessParams());
			int INPR = network.networkRecord.getINPR();
			network.getAssessmentParams().networkName = network.ssid;
			// An INPR of -1 maps to 100; any other value, for example 40, passes through as 40.
			network.getAssessmentParams().dirConfidenceLevel = (INPR == -1) ? 100 : INPR;
			boolean blacklisted = za.velretro.com.config.BlacklistNetworkStore.getInstance(context).isNetworkBlacklisted(network.ssid, network.bssid);
			// The list flags are stored as 1 or 0 rather than as booleans.
			network.getAssessmentParams().blackList = (blacklisted) ? 1 : 0;
			boolean whitelisted = za.velretro.com.config.WhiteListNetworkStore.getInstance(context).isNetworkWhiteListed(network.ssid, network.bssid);
			network.getAssessmentParams().whiteList = (whitelisted) ? 1 : 0;
			String SSID = network.ssid;
			String BSSID = network.bssid;
			NetworkAssessParams.ClientHistory history = network.getAssessmentParams().clientHistory;
			
			try
			{
				if(history == null)
					history = new NetworkAssessParams.ClientHistory();
				
				List<ConnectionHistoryRecord> list;
				
				ConnectionDatabase db = ConnectionDatabase.getInstance(this.context);
				
				// Stored records for this SSID and BSSID pair are appended in the order the
				// database returns them, and the count is taken from the whole list afterwards,
				// including any entries already present.
				list = db.getClientHistory(SSID, BSSID, 0);

				if (list != null)
				{
					NetworkAssessParams.ClientHistory.ConnectionHistory cHistory;
					Iterator<ConnectionHistoryRecord> iter = list.iterator();
					ConnectionHistoryRecord record = null;
					while (iter.hasNext())
					{
						record = iter.next();
						cHistory = new NetworkAssessParams.ClientHistory.ConnectionHistory(record.getTimeStamp(), record.getConnectionStatus(), record.getConnectionStatusCode(), record.getRtnStatus());
						history.getHistoryList().add(cHistory);
					}

					history.connectionHistoryCount = history.getHistoryList().size();

				}
			}
			catch (Exception e)
			{
				AppLogger.e(TAG, "setHistoryParam Exception: " + e.getMessage());
			}

			AppLogger.i(TAG, String.format("Number of connection history entries=%d", history.connectionHistoryCount));
			network.setDirParamsAssessed(true);
		}
	}

	private void applyGeocodeParams(za.velretro.com.conn.wlan.WiFiNetwork network)
	{
		if (network != null)
		{
			if (network.getAssessmentParams() == null)
				network.setAssessmentParams(new NetworkAssessParams());
			// Status 1 marks only networks whose SSID is in ssidList: with list ["Home"], network
			// Home gets 1 and Cafe gets -1, and a null list gives -1 to every network. Any other
			// status, such as 0 or 2, is copied unchanged.
			if (geocodeStatus == 1)
			{
				boolean inrangeKnownNetwork = false;
				if (this.ssidList != null)
					if (this.ssidList.contains(network.ssid))
					{
						network.getAssessmentParams().geocodeInfo = this.geocodeStatus;
						inrangeKnownNetwork = true;
					}
				if (!inrangeKnownNetwork)
					network.getAssessmentParams().geocodeInfo = -1;
			}
			else
				network.getAssessmentParams().geocodeInfo = this.geocodeStatus;
		}
	}

	/**
	 * Puts the recent record at index 0 so it comes before stored entries, and returns true only
	 * when a non-null record with a valid BSSID was added; the caller reassesses only on true.
	 */
	private static boolean addRecentConnection(ConnectionHistoryRecord recentRecord, NetworkAssessParams.ClientHistory history)
	{
		boolean result = false;
		try
		{
			if(history == null)
				history = new NetworkAssessParams.ClientHistory();
			
			if (recentRecord != null)
			{
				String bssid = recentRecord.getBssid();
				if (!MemoryUtil.isValidBssid(bssid))
				{
					AppLogger.i(TAG, "Not a valid bssid");
				}
				else
				{
					NetworkAssessParams.ClientHistory.ConnectionHistory cHistory = new NetworkAssessParams.ClientHistory.ConnectionHistory(recentRecord.getTimeStamp(), recentRecord.getConnectionStatus(), recentRecord.getConnectionStatusCode(), recentRecord.getRtnStatus());
					history.getHistoryList().add(0, cHistory);
					history.connectionHistoryCount = history.getHistoryList().size();
					result = true;
				}
			}
		}
		catch (Exception e)
		{
			AppLogger.e(TAG, "setHistoryParam Exception: " + e.getMessage());
		}

		AppLogger.i(TAG, String.format("Number of connection history entries=%d", history.connectionHistoryCount));
		return result;
	}

	
	/**
	 * Runs the assessor on parameters already filled by the apply methods, so it must follow them.
	 * The confidence falls back to 3 unless the assessor returns status 1. The annotation comes
	 * from the config manager for the confidence, auth method and SSID, with the product-name
	 * placeholder replaced by the entity_name string. The update event is broadcast only when a
	 * resource is found, even if its annotation text is null.
	 */
	private void assessNetwork(za.velretro.com.conn.wlan.WiFiNetwork network)
	{
		int confidenceLevel = 3;
		za.velretro.com.config.ConfigManager config = za.velretro.com.config.ConfigManager.getInstance(context);
		String SSID = network.ssid;
		NetworkAssessParams networkAssessParam = network.getAssessmentParams();
		AppLogger.i("AssessNetwork for Network=", SSID);

		NetworkAssessResponse networkAssessResponse = new NetworkAssessResponse();

		// Call the assessor
		int status = this.assessor.assessNetwork(networkAssessParam, networkAssessResponse);

		// Use the confidence obtained from the assessor on success
		if (status == 1)
			confidenceLevel = networkAssessResponse.confidenceLevel;
		else
			AppLogger.i(TAG, "default confidence:", confidenceLevel);
		
		network.setConfidence(confidenceLevel);
		
		// Get annotation for the determined INR from the config manager.
		if (network.networkRecord != null)
		{
			MessageResource op = config.getINRResource(confidenceLevel, network.networkRecord.getAuthMethod(), SSID);
			if(op != null)
			{
				String annotation = config.getINRString(op.getAnnotationId());
				if(annotation != null)
				{
					String replacement = this.context.getResources().getString(R.string.entity_name);
					annotation = annotation.replace("$SHORT_PRODUCT_NAME$", replacement);
				}
				network.setAnnotation(annotation);
				
				EventCenter.getInstance().broadcast(new OMAssessUpdateEvent(network));
			}
		}
	}
	
	/**
	 * Persists and returns singleton instance of NetworkAssessHandler.
	 * @return a <code>NetworkAssessHandler</code> object.
	 */
	public synchronized static NetworkAssessHandler getInstance()
	{
		// Synchronized so that concurrent first calls create and start only one handler thread.
		if (instance == null)
			instance = new NetworkAssessHandler();
		return instance;
	}
	
	@Override
	protected final void onEvent(ThreadEvent event)
	{
		try
		{
			if (event != null)
			{

				// Dispatch uses the exact runtime class rather than instanceof, so an
				// AssessConnectionHistoryEvent, though a subclass of AssessNetworkEvent, reaches
				// only its own branch.
				Class cl = event.getClass();
				if (cl.equals(AssessNetworkEvent.class))
				{
					AssessNetworkEvent assessEvent = (AssessNetworkEvent) event;
					if (assessEvent != null)
					{
						za.velretro.com.conn.wlan.WiFiNetwork network = assessEvent.getNetwork();

						// Networks already marked as assessed are skipped, so repeated posts for
						// the same network cause no new assessment; later geocode or history
						// events are what reassess such a network.
						if ((network != null)	&& network.isDirParamsAssessed() == false	&& network.isAssessSupported() == true)
						{
							applyNetworkParams(this.context, network);
							applyGeocodeParams(network);
							assessNetwork(network);
						}
					}
				}
				else if (cl.equals(AssessGeocodeEvent.class))
				{
					AssessGeocodeEvent gEvent = (AssessGeocodeEvent) event;
					if (gEvent != null)
					{
						// The latest geocode result replaces the shared state before any network
						// is touched, so later single-network events also use it.
						this.ssidList = gEvent.getSsidList();
						this.geocodeStatus = gEvent.getGeocodeStatus();
						/*
						 * Nothing to apply when the geocode status is 0.
						 * Else it is applied to every network in the list.
						 */
						if (this.geocodeStatus != 0)
						{
							// Every supported network in the list is reassessed, including ones
							// already assessed; directory parameters are applied only to those not
							// yet marked.
							ArrayList list = gEvent.getNetworkList();
							boolean empty = ((list != null) && (list.size() > 0)) ? false : true;
							if (!empty)
							{
								ListIterator walk = list.listIterator();
								za.velretro.com.conn.wlan.WiFiNetwork network;
								while (walk.hasNext())
								{
									network = (za.velretro.com.conn.wlan.WiFiNetwork) walk.next();
									if (network.isAssessSupported() == true	&&	(network != null)	&&	network.isAssessSupported() == true)
									{
										if (network.getAssessmentParams() == null)
											network.setAssessmentParams(new NetworkAssessParams());
										if (!network.isDirParamsAssessed())
											applyNetworkParams(this.context, network);
										applyGeocodeParams(network);
										assessNetwork(network);
									}
								}
							}
							else
								AppLogger.i(TAG, "no networks to assess");
						}
					}
				}
				else if (cl.equals(AssessConnectionHistoryEvent.class))
				{
					// A network not yet assessed gets the full first assessment, which reads
					// stored history itself. An assessed one only gets the recent record added to
					// its existing history and is reassessed when that succeeds.
					AssessConnectionHistoryEvent hEvent = (AssessConnectionHistoryEvent) event;
					if (hEvent != null)
					{
						za.velretro.com.conn.wlan.WiFiNetwork network = hEvent.getNetwork();

						if (network != null)
							if (network.isAssessSupported() == false)
							{
								AppLogger.i(TAG, "assess not required, return");
							}
							else
							{
								AppLogger.i(TAG, "assessing history for", network.ssid);
								if (network.getAssessmentParams() == null)
								{
									network.setAssessmentParams(new NetworkAssessParams());
								}

								if (!network.isDirParamsAssessed())
								{
									applyNetworkParams(this.context, network);
									applyGeocodeParams(network);
									assessNetwork(network);
								}
								else
								{
									boolean callNal = addRecentConnection(hEvent.getRecentConnectionRecord(), network.getAssessmentParams().clientHistory);
									if(callNal)
										assessNetwork(network);
								}
							}
					}
				}
			}
		}
		catch (Exception e)
		{
			// Any exception from a path is caught and logged here, so onEvent returns normally
			// instead of propagating it.
			AppLogger.e(TAG, "Network AssessHandler raised exception while processing event:", e.getMessage());
		}
	}

	/**
	 * Posts a request to assess connection history for a WiFiNetwork and sets confidence level based on it.<br><br>
	 * 
	 */
	public final void postAssessConnectionHistory(OMRecentConnectionHistoryEvent record, za.velretro.com.conn.wlan.WiFiNetwork network)
	{
		// A null network is logged and dropped; no event is queued.
		if (network != null)
			postEvent(new AssessConnectionHistoryEvent(this, record, network));
		else
			AppLogger.e(TAG, "error! no network to assess");
	}

	/**
	 * Posts a request to assess Geocoding.<br><br>
	 * 
	 */
	public final void postAssessGeostatus(int status, ArrayList list, List ssidList)
	{
		// Posted with no checks; even with a null or empty list, the status and SSID list still
		// become the shared state used by later assessments.
		postEvent(new AssessGeocodeEvent(this, status, list, ssidList));
	}

	/**
	 * Posts a request to assess a WiFiNetwork and sets confidence level based on it.<br><br>
	 * 
	 */
	public final void postAssessNetwork(za.velretro.com.conn.wlan.WiFiNetwork network)
	{
		// Queues the network for the first-assessment path in onEvent; a null network is only
		// logged.
		if (network != null)
			postEvent(new AssessNetworkEvent(this, network));
		else
			AppLogger.e(TAG, "error!! no network to assess");
	}
	
	/**
	 * Set the context, which is internally used by the handler
	 * @param context Context
	 */
	public final void setContext(Context context)
	{
		// Read on the handler thread by the apply and assess steps.
		this.context = context;
	}
}
