/*
 * Builds SQM wifi connection records: when a wifi attachment starts or stops, it reads values from
 * an Accumulator tree, fills a WifiConnectionRecord attribute by attribute and passes it to
 * SqmDataCollector, and SqmUploader later sends the queued records. Alongside the records it keeps
 * a DiagnosticTrace of JSON entries (IP, Auth, Error, Link and AmIOn probes) taken from the
 * accumulators. Start records get that trace when its error check passes, and the trace is emptied
 * each time a start record is written. initialize must run before the counter or record methods,
 * because it creates the traffic counters, registers the signal and location listeners and sets
 * the location defaults. migrateRecord separately wraps an old-format connection log into the
 * generic SQM file.
 */
package za.velretro.com.sqm;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Pair;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import za.velretro.com.Util.App;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.StringUtils;
import za.velretro.com.config.ConfigManager;
import za.velretro.com.config.SettingsManager;
import za.velretro.com.bus.EventCenter;
import za.velretro.com.blacklist.ConnectionDatabase;
import za.velretro.com.broadcast.DataUsage;
import za.velretro.com.broadcast.TrafficCounter;
import za.velretro.com.conn.ConnectionManager;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.events.OMLocationEvent;
import za.velretro.com.inr.InrReporter;
import za.velretro.com.accumulator.Accumulator;
import za.velretro.com.accumulator.AccumulatorItem;
import za.velretro.com.service.ServiceLocator;

public final class SQMConnectionHelper implements SqmMarker
{
	private Context context;
	// mobile data counters; also track the cell signal strength
	TrafficCounter mdsCounters;
	/**
	 * Wifi byte counters plus the last wifi signal in dBm, which the start record stores and the
	 * stop record reads back.
	 */
	private TrafficCounter wifiCounters;
	private final String logTag;

	/**
	 * Kept as a field so the same listener instance is passed to TelephonyManager.listen.
	 */
	private PhoneStateListener signalListener;

	/**
	 * Latest "lat,long" text written by LocationEventReceiver; package-visible so the receiver can
	 * set it, and empty after initialize until a location event arrives.
	 */
	String latLong;
	/**
	 * Either "GPS" or "Other", set by LocationEventReceiver; initialize starts it as "Other".
	 */
	String locationSource;
	private WifiConnectionRecord pendingRecord;
	private LocationEventReceiver locationListener;
	/**
	 * Trace shared by every add*Trace method; entries are pushed at the front, so newer entries
	 * come first, and writeRecord empties it.
	 */
	private DiagnosticTrace diagnostics;

	private SqmUploader uploader;

	/**
	 * Creates the location receiver with this helper as its target but does not subscribe it;
	 * registerLocationListener, called from initialize, does that.
	 */
	public SQMConnectionHelper(final Context cntx)
	{
		logTag = "OM.SQMConnectionHelper";
		pendingRecord = new WifiConnectionRecord();
		locationListener = new LocationEventReceiver(this);
		diagnostics = new DiagnosticTrace();
		context = cntx;
		uploader = new SqmUploader(context);
	}

	/**
	 * Writes one finished start record: logs it, tags it as a wifi connection record and hands it
	 * to the shared SqmDataCollector.
	 */
	private void writeRecord(final WifiConnectionRecord record)
	{
		AppLogger.logDiagInfo(logTag, "start SQM record: ",
				record.getFormattedRecord(context), "\n");
		SqmDataCollector sqmDataCollector = SqmDataCollector
				.getInstance(context);

		record.setRecType("connection");
		record.setSubRecType("wifi");
		sqmDataCollector.WriteSQMRecord(record);
		AppLogger.i("SQMDiag", "Diagnostic traces cleared.");
		// Clearing here means each start record carries only the trace entries added since the
		// previous start record was written.
		diagnostics.entries.clear();
	}

	/**
	 * Turns every non-null "DHCPInfo" child accumulator into its own IP entry; a missing list adds
	 * nothing.
	 */
	private void addDhcpTraces(final Accumulator acc)
	{
		List<Accumulator> infoList = acc.getAllAccumulators("DHCPInfo");
		if (null == infoList) return;

		for (Accumulator dhcp : infoList)
		{
			if (null == dhcp) continue;
			addAcquiringIPTrace(dhcp.getValue("NIC"), dhcp.getValue("DNS"),
					dhcp.getValue("DHCP"), dhcp.getValue("Gateway"));
		}
	}

	/**
	 * A missing or non-numeric StatusCode makes Integer.parseInt throw NumberFormatException out
	 * of this method. ProxyUsed is true only for "true" in any case, and null counts as false.
	 * Each probe is routed by addAmIOnTrace according to the current connection state.
	 */
	private void addAmIOnTraces(final Accumulator acc)
	{
		List<Accumulator> traces = acc.getAllAccumulators("AmIOnTrace");
		if (null == traces) return;

		for (Accumulator trace : traces)
		{
			if (null == trace) continue;
			addAmIOnTrace(trace.getValue("URL"),
					trace.getValue("UserAgent"),
					trace.getValue("ResponseData"),
					Integer.parseInt(trace.getValue("StatusCode")),
					Boolean.parseBoolean(trace.getValue("ProxyUsed")));
		}
	}

	/**
	 * addErrorTrace reuses the Error entry that findEntry returns, so later traces overwrite Code
	 * and Details in that entry.
	 */
	private void addErrorTraces(final Accumulator acc)
	{
		List<Accumulator> traces = acc.getAllAccumulators("ErrorTrace");
		if (null == traces) return;

		for (Accumulator trace : traces)
		{
			if (null == trace) continue;
			addErrorTrace(trace.getValue("Code"), trace.getValue("Detail"));
		}
	}

	/**
	 * Each URL replaces the Login object on the current Auth entry; without an Auth entry nothing
	 * is recorded.
	 */
	private void addAuthLoginUrlTraces(final Accumulator acc)
	{
		List<Accumulator> traces = acc.getAllAccumulators("AuthLoginURLTrace");
		if (null == traces) return;

		for (Accumulator trace : traces)
		{
			if (null == trace) continue;
			addAuthLoginUrlTrace(trace.getValue("URL"));
		}
	}

	/**
	 * Polls are appended to the Auth entry's LoginPoll array in list order.
	 */
	private void addAuthLoginPollTraces(final Accumulator acc)
	{
		List<Accumulator> traces = acc.getAllAccumulators("AuthLoginPollTrace");
		if (null == traces) return;

		for (Accumulator trace : traces)
		{
			if (null == trace) continue;
			addAuthLoginPollTrace(trace.getValue("URL"), trace.getValue("Resp"));
		}
	}

	/**
	 * Base64-encodes the string's bytes in the platform default charset as a single line
	 * (NO_WRAP); for example "ab" becomes "YWI=". Null is encoded as the literal text "<null>".
	 */
	public static String encodeURL(String url)
	{
		if (null == url) url = "<null>";
		byte[] data = url.getBytes();
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/**
	 * Each AuthTrace goes through addAuthenticationTrace, which resets the P, Dir and UA fields of
	 * the single Auth entry and empties its Dis and LoginPoll arrays.
	 */
	private void addAuthTraces(final Accumulator acc)
	{
		List<Accumulator> traces = acc.getAllAccumulators("AuthTrace");
		if (null == traces) return;

		for (Accumulator trace : traces)
		{
			if (null == trace) continue;
			addAuthenticationTrace(trace.getValue("AuthMethod"),
					trace.getValue("DirID"), trace.getValue("UserAgent"));
		}
	}

	/**
	 * Always pushes a new IP entry at the front. org.json drops a key whose value is null, so a
	 * missing value leaves its key out of the entry.
	 */
	public final void addAcquiringIPTrace(String nic, String dns,
			String dhcp, String gw)
	{
		JSONObject ipTrace = new JSONObject();
		try
		{
			ipTrace.put("NIC", nic);
			ipTrace.put("DNS", dns);
			ipTrace.put("DHCP", dhcp);
			ipTrace.put("GW", gw);
			diagnostics.entries.addFirst(new Pair<>("IP", ipTrace));
		}
		catch (JSONException e)
		{
			AppLogger.e(diagnostics.tag, e.getMessage());
		}
	}

	/**
	 * Post-auth when wifi counts as connected; pre-auth while the wifi needs a login or a login is
	 * in progress; otherwise the probe is dropped. The labelled break lets the connected branch
	 * skip the login checks.
	 */
	public final void addAmIOnTrace(String url, String ua, String resp,
			int code, boolean proxy)
	{
		check_connection: {
			final ConnectionManager cm = ConnectionManager.getInstance(App.getContext());
			if (cm.isWifiConnected()) {
				addPostAuthAmIOnTrace(url, ua, resp, code, proxy);
				break check_connection;
			}

			if (cm.isWifiRequiresLogin() || cm.isLoggingIn()) {
				addPreAuthAmIOnTrace(url, ua, resp, code, proxy);				
			}
		}
	}

	/**
	 * Append a login poll entry to the "LoginPoll" list of the current
	 * authentication trace.
	 * 
	 * Ignored if there is no authentication trace.
	 * 
	 * @param url
	 *            site/path of request string
	 * @param resp
	 *            response string
	 */
	public final void addAuthLoginPollTrace(final String url,
			final String resp)
	{
		// Each poll is wrapped as {"A": {"URL", "Resp"}}. getJSONArray throws JSONException, which
		// is logged, if the Auth entry has no LoginPoll array; addAuthenticationTrace creates that
		// array.
		JSONObject authTrace = diagnostics.findEntry("Auth");
		if (authTrace != null)
		{
			try
			{
				JSONObject poll = new JSONObject();
				poll.put("URL", url);
				poll.put("Resp", resp);
				JSONObject entry = new JSONObject();
				entry.put("A", poll);
				authTrace.getJSONArray("LoginPoll").put(entry);
			}
			catch (JSONException e)
			{
				AppLogger.e(diagnostics.tag, e.getMessage());
			}
		}
	}

	/**
	 * Record the login URL in the current authentication trace.
	 * 
	 * Ignored if there is no authentication trace.
	 * 
	 * @param url
	 *            Login URL
	 */
	public final void addAuthLoginUrlTrace(final String url)
	{
		// A later call replaces any earlier Login object. JSON errors are not logged here.
		JSONObject authTrace = diagnostics.findEntry("Auth");
		if (authTrace != null)
		{
			try
			{
				JSONObject login = new JSONObject();
				login.put("URL", url);
				authTrace.put("Login", login);
			}
			catch (JSONException e)
			{
			}
		}
	}

	/**
	 * Creates the Auth entry at the front only when none exists. Otherwise it reuses that entry,
	 * so in both cases Dis and LoginPoll become empty arrays and polls recorded for an earlier
	 * attempt are discarded.
	 */
	public final void addAuthenticationTrace(final String am, final String did,
			final String agent)
	{
		JSONObject authTrace = diagnostics.findEntry("Auth");
		if (authTrace == null)
		{
			authTrace = new JSONObject();
			diagnostics.entries.addFirst(new Pair<>("Auth", authTrace));
		}
		try
		{
			authTrace.put("P", am);
			authTrace.put("Dir", did);
			authTrace.put("UA", agent);
			authTrace.put("Dis", new JSONArray());
			authTrace.put("LoginPoll", new JSONArray());
		}
		catch (JSONException e)
		{
			AppLogger.e(diagnostics.tag, e.getMessage());
		}
	}

	/**
	 * As with Auth, the Error entry is created only once, and later calls overwrite its Code and
	 * Details.
	 */
	public final void addErrorTrace(final String code, final String info)
	{
		AppLogger.i("SQMDiag", "Adding errror trace" + code + " Det: " + info);
		JSONObject errorTrace = diagnostics.findEntry("Error");
		if (errorTrace == null)
		{
			errorTrace = new JSONObject();
			diagnostics.entries.addFirst(new Pair<>("Error", errorTrace));
		}
		try
		{
			errorTrace.put("Code", code);
			errorTrace.put("Details", info);
		}
		catch (JSONException e)
		{
			AppLogger.e(diagnostics.tag, e.getMessage());
		}
	}

	/**
	 * Post-auth probes pass false as the pre-auth flag to the trace's shared addEntry.
	 */
	public final void addPostAuthAmIOnTrace(final String url,
			final String ua, final String resp, final int code, boolean proxy)
	{
		diagnostics.addEntry(false, url, ua, resp, code, proxy);
	}

	/**
	 * Pre-auth probes pass true to the same addEntry.
	 */
	public final void addPreAuthAmIOnTrace(final String url, final String ua,
			final String resp, final int code, boolean proxy)
	{
		diagnostics.addEntry(true, url, ua, resp, code, proxy);
	}

	/**
	 * initialize SQM Helper class
	 */
	public final void initialize()
	{
		wifiCounters = new TrafficCounter(TrafficCounter.TYPE_WIFI, "sqm");
		mdsCounters = new TrafficCounter(TrafficCounter.TYPE_MDS, "sqm");
		signalListener = new SignalStrengthListener(this);
		// The returned database instance is not used here.
		ConnectionDatabase.getInstance(context);
		// Location defaults are set before subscribing, so start records built before any location
		// event still get an empty latlong and source "Other".
		latLong = "";
		locationSource = "Other";
		registerLocationListener();

		final TelephonyManager mgr = ServiceLocator.getTelephonyManagerInstance();
		// Without a telephony manager the signal listener is never registered.
		if (null != mgr)
		{
			mgr.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		}
	}

	/**
	 * Migrate/Move contents of "Connection" SQM file to new format
	 * 
	 */
	public final void migrateRecord()
	{
		try
		{
			// migrate Connection record
			WifiConnectionRecord record = new WifiConnectionRecord();
			// Both the old-format log path and the generic SQM file path come from a fresh
			// WifiConnectionRecord.
			File riFile = new File(record.getSQMLogFileName(context));
			String fileName = record.getFileName(context);
			File genericSQMFile = new File(fileName);

			if (riFile.exists())
			{
				AppLogger.i(logTag,
						"SQM Migrating File " + riFile.getName() + " To "
								+ fileName);
				long length = riFile.length();
				// Files over 750000 bytes, and empty files, are deleted without being migrated;
				// for example a 0-byte file is removed and nothing is appended.
				if (length > 750000 || length == 0)
				{
					riFile.delete();
					AppLogger
							.e(logTag,
									riFile.getName()
											+ " SQM file  is too large, ignoring  and deleting existing contents");
					return;
				}

				FileReader fReader = new FileReader(riFile);
				// Opened in append mode, so the wrapped content is added after anything already in
				// the generic file.
				BufferedWriter bWriter = new BufferedWriter(new FileWriter(
						genericSQMFile, true));

				// Capacity is the file length plus 100 characters for the header and footer. The
				// 750000-byte cap above keeps the int cast within range.
				StringBuffer newData = new StringBuffer((int) riFile.length() + 100);
				newData.append(record.getXMLHeader());

				char[] charBuf = new char[1024];
				int len;

				while ((len = fReader.read(charBuf)) > 0)
				{
					newData.append(charBuf, 0, len);
				}

				newData.append(record.getXMLFooter());
				bWriter.write(newData.toString());
				bWriter.flush();
				bWriter.close();
				fReader.close();
				// The old file is deleted only after the write and both closes return; an
				// exception before this point leaves it in place for the next migration.
				riFile.delete();
			}
		}
		catch (FileNotFoundException e)
		{
			AppLogger.e(logTag, e.getMessage());
		}
		catch (IOException e)
		{
			AppLogger.e(logTag, e.getMessage());
		}
		catch (Exception e)
		{
			AppLogger.e(logTag, e.getMessage());
		}
	}


	/**
	 * register receiver for location events
	 */
	public final void registerLocationListener()
	{
		// Subscribes only for OMLocationEvent, which is what the cast in
		// LocationEventReceiver.onEvent relies on.
		EventCenter.getInstance().subscribe(OMLocationEvent.class,
				locationListener);
	}

	/**
	 * reset the MDS traffic counter to zero
	 * 
	 * @param apName
	 *            The AP Name
	 */
	public final void resetMdsCounters(String apName)
	{
		mdsCounters.resetCounters(apName);
	}

	/**
	 * reset the Wifi traffic counter to zero
	 * 
	 * @param apName
	 *            The AP Name
	 */
	public final void resetWifiCounters(String apName)
	{
		AppLogger.i(logTag, "wifi CONNECTED, resetting wifi counters");
		wifiCounters.resetCounters(apName);
	}



	/**
	 * Upload the queued connection records.
	 */
	public final void sendConnectionRecords()
	{
		// Locks the same monitor as createWifiStartRecord and createWifiStopRecord, so an upload
		// never overlaps with building a record.
		synchronized (this)
		{
			uploader.uploadRecords("SQM", "Queued/SQMConnection");
		}
	}

	public final void updateMdsCounters(DataUsage usage)
	{
		mdsCounters.updateCounters(usage);
	}

	public final void updateWifiCounters(DataUsage usage)
	{
		wifiCounters.updateCounters(usage);
	}
	

	/**
	 * Create the SQM Wifi connect record (stage=start)
	 * 
	 * @param acc
	 *            The accumulator with the wifi info
	 * @param access_point
	 *            The WiFiNetwork defined by the acc passed in
	 */
	public final void createWifiStartRecord(final Accumulator acc,
			final WiFiNetwork access_point)
	{
		// The lock covers the whole build, so the shared diagnostic trace and the location fields
		// are read consistently against a concurrent stop record or upload.
		synchronized (this)
		{
			WifiConnectionRecord record = new WifiConnectionRecord();
			AppLogger.i(logTag, "createWifiStartRecord");

			if (acc == null)
			{
				AppLogger.e(logTag, "Accumulator is null!");
				return;
			}

			record.clear();
			
			// # data sent from client #

			// stage value identifying the start of the wifi
			// connection process
			record.setAttribute("stage", "start");

			// # connection start identifier #
			record.setAttribute("startTime",
					acc.getValue("ConnectionStartTime"));

			// # client identifier #
			record.setAttribute("clientId", acc.getValue("clientId"));

			// # client ID valid till #
			String ts = SettingsManager.getInstance(context).getClientIDTimestamp();
			record.setAttribute("timestamp", ts);

			// # company id #
			record.setAttribute("companyid", ConfigManager.getInstance(context)
					.getCompanyID());

			// # user id #
			record.setAttribute("userId", acc.getValue("userId"));

			// # profile id #
			record.setAttribute("profileId", ConfigManager.getInstance(context)
					.getProfileID());

			// Without NetworkInfo the AP, security, signal, link trace and INR report are all
			// skipped, but the record is still written.
			Accumulator netInfo = acc.getAccumulator("NetworkInfo");
			if (null == netInfo)
			{
				AppLogger.e(logTag, "NetworkInfoAccumulator is null!");
			}
			else
			{
				record.setAttribute("clientMacAddress",
						netInfo.getValue("clientMacAddress"));
				record.setAttribute("accessPointMacAddress", access_point.bssid);
				record.setAttribute("securityMode",
						netInfo.getValue("securityMode"));
				record.setAttribute("ssid", netInfo.getValue("ssid"));

				final String signalStrength = netInfo
						.getValue("signalStrength");
				// The dBm value is kept on the wifi counter for the log line, the link trace and
				// the stop record. The record itself gets signalPercentage instead.
				if (signalStrength != null)
					wifiCounters.setSignalStrength(Integer
							.parseInt(signalStrength));
				AppLogger.i(logTag, String.format("Signal level (dBM)= %d",
						wifiCounters.getSignalStrength()));
				record.setAttribute("signalStrength",
						netInfo.getValue("signalPercentage"));

				final String SSID = netInfo
						.getValue("ssid");
				final int signal = wifiCounters.getSignalStrength();
				final String security = netInfo
						.getValue("securityMode");
				final String bssid = access_point.bssid;
				// Captures SSID, the counter's dBm signal, security mode and BSSID as a Link entry
				// at the front of the trace.
				JSONObject linkTrace = new JSONObject();
				try
				{
					linkTrace.put("SSID", SSID);
					linkTrace.put("SSID", SSID);
					linkTrace.put("Sig", signal);
					linkTrace.put("Sec", security);
					linkTrace.put("apmac", bssid);
					diagnostics.entries.addFirst(new Pair<>("Link", linkTrace));
				}
				catch (JSONException e)
				{
					AppLogger.e(diagnostics.tag, e.getMessage());
				}

				/**
				 * Send INR record for this wireless attachment based on info from
				 * this accumulator.
				 */
				InrReporter.sendINR(SSID, acc);


				// # authentication data #

				record.setAttribute("accessProcedure",
						netInfo.getValue("accessProcedure"));
				// These top-level authentication values are overwritten per attempt in the
				// Authentication loop below.
				record.setAttribute("authMethod", netInfo.getValue("authMethod"));
				record.setAttribute("directoryId", netInfo.getValue("directoryId"));
			}


			record.setAttribute("connectReason", acc.getValue("connectReason"));
			record.setAttribute("locClass", acc.getValue("locClass"));
			
			// session ID
			record.setAttribute("baseSessionId", acc.getValue("baseSessionId"));

			// the index of this record within the group related to this
			// base session/sessionId
			record.setAttribute("index", "0");

			// the latitude and longitude of the access point client
			record.setAttribute("latlong", latLong);

			// the source of the above location data
			// enumeration GPS|Other
			record.setAttribute("source", locationSource);
			AppLogger.i(logTag, "_Location fill SQM records SOURCE: " + locationSource + ", LATLONG: " + latLong);

			// rtnStatus is set only when it is non-empty; the surrounding attributes are set with
			// whatever the accumulator returns.
			String rtnStatus = acc.getValue("rtnStatus");
			if (!StringUtils.isNullOrEmpty(rtnStatus))
			{
				// rtn status
				record.setAttribute("rtnStatus", rtnStatus);
			}

			// confidence intervals
			record.setAttribute("dirConfidence",
					acc.getValue("dirConfidence"));
			record.setAttribute("overallConfidence",
					acc.getValue("overallConfidence"));

			// # data retrieved from network #

			record.setAttribute("appVisibility",
					acc.getValue("appVisibility"));
			record.setAttribute("historyAvailability",
					acc.getValue("historyAvailability"));
			record.setAttribute("hotspotAvailability",
					acc.getValue("hotspotAvailability"));
			record.setAttribute("hotspotListing",
					acc.getValue("hotspotListing"));

			// # connection status data #

			// this is the base session id
			record.setAttribute("sessionId",
					acc.getValue("baseSessionId"));

			record.setAttribute("connectionStatus",
					acc.getValue("connectionStatus"));

			record.setAttribute("connectionStatusCode",
					acc.getValue("connectionStatusCode"));

			record.setAttribute("endTime", acc.getValue("ConnectionEndTime"));

			// Top-level traces are added before the per-attempt loop, so they belong to the trace
			// only until the first record is written and cleared.
			addDhcpTraces(acc);
			addAmIOnTraces(acc);
			addAuthTraces(acc);

			// generate an individual connectionRecord to track each
			// authentication attempt
			Accumulator authsList = acc.getAccumulator("Authentication");

			// One start record is written per Authentication child. The same record object is
			// reused, so each attempt overwrites the per-attempt fields, while optional fields set
			// only when non-empty, such as loginUrl, keep an earlier attempt's value when a later
			// attempt lacks them.
			if (authsList != null)
			{
				for (AccumulatorItem ai : (List<AccumulatorItem>) authsList.getList())
				{
					try
					{
						// A non-Accumulator item only logs an error, yet the write below still
						// runs with whatever the record already holds.
						if (ai != null && ai instanceof Accumulator)
						{
							Accumulator ac = (Accumulator) ai;

							record.setAttribute("accessProcedure",
									ac.getValue("accessProcedure"));
							record.setAttribute("authMethod",
									ac.getValue("authMethod"));
							record.setAttribute("directoryId",
									ac.getValue("directoryId"));

							// Authentication attempt within base session
							record.setAttribute("connectionStatus",
									ac.getValue("connectionStatus"));

							// Let's first try to use the pre/rtn status, otherwise
							// get the pre auth code here
							String connStatCode = acc
									.getValue("RTNConnectionStatusCode");
							// Status code priority: RTNConnectionStatusCode, then
							// PreAuthBlacklistStatusCode, both from the top-level accumulator,
							// then the attempt's own code. For example, with the RTN code empty
							// and the blacklist code "12", every attempt gets "12".
							if (StringUtils.isNullOrEmpty(connStatCode))
							{
								// try the pre auth code
								connStatCode = acc
										.getValue("PreAuthBlacklistStatusCode");
								if (StringUtils.isNullOrEmpty(connStatCode))
								{
									// no pre status code, get the auth code
									connStatCode = ac
											.getValue("connectionStatusCode");
								}
							}

							record.setAttribute("connectionStatusCode",
									connStatCode);

							record.setAttribute("endTime",
									ac.getValue("ConnectionEndTime"));

							// # login url sent from rtn #
							final String login_url = ac.getValue("loginUrl");
							if (!StringUtils.isNullOrEmpty(login_url))
							{
								// The login URL is stored Base64-encoded through encodeURL.
								record.setAttribute("loginUrl", encodeURL(login_url));
							}

							// # location identifier valid for this login
							// sent from rtn #
							final String locationId = ac.getValue("locationId");
							if (!StringUtils.isNullOrEmpty(locationId))
							{
								record.setAttribute("locationId", locationId);
							}

							// # location description valid for this login
							// sent from RTN #
							final String locationDesc = ac
									.getValue("locationDescription");
							if (!StringUtils.isNullOrEmpty(locationDesc))
							{
								record.setAttribute("locationDescription",
										locationDesc);
							}

							final String connectionStatusString = ac
									.getValue("NAIString");
							// The attempt's NAIString is stored under the loginString attribute.
							if (!StringUtils.isNullOrEmpty(connectionStatusString))
							{
								record.setAttribute("loginString",
										connectionStatusString);
							}

							// this a the sessionId of this individual
							// Authentication
							record.setAttribute("sessionId",
									ac.getValue("sessionId"));

							// Attempt-level traces are merged into the shared trace before it is
							// rendered; addAuthTraces here again resets the Auth entry's poll
							// arrays.
							addAuthTraces(ac);
							addAuthLoginUrlTraces(ac);
							addAuthLoginPollTraces(ac);
							addErrorTraces(ac);

							// attach the diagnostic info
							if (diagnostics.hasError())
							{
								// Diagnostics are attached only when the trace's error check
								// passes and its text is non-empty.
								String diag = diagnostics.toString();
								if (diag.length() > 0)
									record.setAttribute("connectionDiagnostics",
											diag);
							}
						}
						else
						{
							AppLogger
									.e(logTag, "Invalid AuthAccumulator");
						}
					}
					catch (Exception ex)
					{
						// An exception stops filling this attempt, but the record is still written
						// below with the fields set so far.
						AppLogger.e(logTag, ex.getMessage());
					}

					// Writing inside the loop gives one record per attempt and clears the trace,
					// so each attempt's diagnostics hold only what was added since the previous
					// write.
					writeRecord(record);
				}
			}
			else
			{
				// attach the diagnostic info
				if (diagnostics.hasError())
				{
					String diag = diagnostics.toString();
					if (diag.length() > 0)
						record.setAttribute("connectionDiagnostics", diag);
				}

				// Without Authentication children, exactly one start record is written.
				writeRecord(record);
			}
		}
	}

	/**
	 * Create the SQM Wifi connect record (stage=stop)
	 * 
	 * @param disconnectReasonCode
	 *            The disconnect reason code
	 * @param acc
	 *            The accumulator with the wifi info
	 * @param access_point
	 *            The WiFiNetwork defined by the acc passed in
	 */
	public final void createWifiStopRecord(final int disconnectReasonCode,
			final Accumulator acc, final WiFiNetwork access_point)
	{
		// Locks the same monitor as the start record and the upload.
		synchronized (this)
		{
			WifiConnectionRecord record = new WifiConnectionRecord();

			if (acc == null)
			{
				AppLogger.e(logTag, "Accumulator is null!");
				return;
			}

			AppLogger.i(logTag, "createWifiStopRecord");

			// Only ssid is taken from NetworkInfo; the AP address comes from access_point and the
			// signal comes from the wifi counter.
			Accumulator netAcc = acc.getAccumulator("NetworkInfo");
			if (netAcc != null)
			{
				record.setAttribute("ssid", netAcc.getValue("ssid"));
			}

			// # client identifier #
			record.setAttribute("clientId", acc.getValue("clientId"));

			// # client ID valid till #
			String ts = SettingsManager.getInstance(context).getClientIDTimestamp();
			record.setAttribute("timestamp", ts);

			// # company id #
			record.setAttribute("companyid", ConfigManager.getInstance(context)
					.getCompanyID());

			// ## Data sent from client ##

			// stage value identifying the end of the wifi
			// connection process
			record.setAttribute("stage", "stop");

			// ### connection start identifier ###
			record.setAttribute("startTime",
					acc.getValue("DisconnectStartTime"));

			/**
			 * Use the session ID of the latest authentication attempt, falling
			 * back to the base session ID.
			 */
			try
			{
				// An empty Authentication list makes get(-1) throw; the exception is logged and
				// both session attributes stay unset.
				String baseSessionIdAcc = acc.getValue("baseSessionId");

				Accumulator authsList = acc
						.getAccumulator("Authentication");
				String currentSessionId;
				if (null != authsList)
				{
					// Takes the last attempt; with three attempts, index 2.
					AccumulatorItem ai = (AccumulatorItem) authsList.getList()
							.get(authsList.getList().size() - 1);
					if (ai != null && ai instanceof Accumulator)
					{
						currentSessionId = ((Accumulator) ai).getValue("sessionId");
					}
					else
					{
						AppLogger.e(logTag,
								"Invalid data inside AuthAccumulator");
						currentSessionId = baseSessionIdAcc;
					}
				}
				else
				{
					currentSessionId = baseSessionIdAcc;
				}

				record.setAttribute("sessionId", currentSessionId);
				record.setAttribute("baseSessionId", baseSessionIdAcc);
			}
			catch (Exception ex)
			{
				AppLogger.e(logTag, ex.getMessage());
			}

			// ### AP info ###

			record.setAttribute("accessPointMacAddress", access_point.bssid);

			// ### client info ###

			// disconnect reason code
			record.setAttribute("disconnectReasonCode",
					String.format("%d", disconnectReasonCode));

			AppLogger
					.i(logTag, String.format("Signal level (dBM)= %d",
							wifiCounters.getSignalStrength()));
			// The stop record reports the signal as a percentage from the wifi counter, while the
			// log line above prints the stored dBm value.
			record.setAttribute("signalStrength", Integer.toString(wifiCounters
					.getWiFiSignalPercentage()));

			// the number of bytes uploaded for this AP
			record.setAttribute("uploadedBytes",
					Long.toString(wifiCounters.getBytesTx()));
			// the number of bytes downloaded for this AP
			record.setAttribute("downloadedBytes",
					Long.toString(wifiCounters.getBytesRx()));

			record.setAttribute("endTime", acc.getValue("DisconnectEndTime"));

			// the index of this record within the group related to this
			// base session/session ID
			record.setAttribute("index", "1");

			// Unlike writeRecord, this path leaves the diagnostic trace as it is, so entries added
			// since the last start record carry into the next one.
			AppLogger.logDiagInfo(logTag, "end SQM record: ",
					record.getFormattedRecord(context), "\n");
			SqmDataCollector sqmDataCollector = SqmDataCollector
					.getInstance(context);

			record.setRecType("connection");
			record.setSubRecType("wifi");
			sqmDataCollector.WriteSQMRecord(record);
		}
	}
}
