/*
 * Turns pull-parser events from the connection profiler XML into configuration: a TestParams
 * quality profile holding application thresholds, score ranges, weighted metrics with grade rules
 * and manual-test settings, plus lists of download and upload server URLs and a manual-test flag.
 * processXml handles one event at a time and picks a branch by matching the current element path
 * against fixed root-to-element name arrays. Some objects span several events: a metric is built
 * at its Param start tag, collects Grade rules, and joins the profile when Grades closes.
 * Manual-test parameters are created at the ManualTest start tag and get their download resource
 * at its end tag.
 */
package za.velretro.com.config;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.NumberParser;
import za.velretro.com.Util.StringUtils;

public final class QualityConfigParser extends XmlConfigReader {
	
	/**
	 * False until a MonitorQuality element is seen; after that it is true unless EnableManualTest
	 * is "no" in some letter case.
	 */
	private boolean manualTestEnabled;
	/**
	 * Metric being built: set at each Param start tag, receives the Grade rules that follow, and
	 * is appended to the param list when the enclosing Grades element ends.
	 */
	private WeightedMetric currentParam = null;

	TestParams qualityProfile = new TestParams();
	private ArrayList<URL> downloadServers = new ArrayList();
	private ArrayList<URL> uploadServers = new ArrayList();
	
	
	private final String rootTag = "ConnectionsProfiler";
	private final String monitorQualityTag = "MonitorQuality";
	
	private final String enableManualTestAttr = "EnableManualTest";
	private final String profilerPropertiesTag = "ProfilerProperties";
	private final String qualityTag = "Quality";
	private final String applicationsTag = "Applications";
	private final String applicationTag = "Application";
	
	private final String typeAttr = "Type";
	

	private final String minDownloadKbpsAttr = "MinDownloadKilobitsPerSecond";
	private final String minUploadKbpsAttr = "MinUploadKilobitsPerSecond";
	private final String maxPktLossAttr = "MaxPktLossPercent";
	private final String maxLatencyAttr = "MaxLatencyMS";
	
	private final String rangeTag = "Range";
	private final String valueTag = "Value";
	private final String minScoreAttr = "MinScore";
	
	private final String paramsTag = "Params";
	private final String paramTag = "Param";
	private final String gradesTag = "Grades";
	private final String gradeTag = "Grade";
	
	
	private final String scoreAttr = "Score";
	private final String unitAttr = "Unit";
	private final String weightAttr = "Weight";
	
	private final String minThresholdAttr = "MinThreshold";
	
	private final String speedTestConfigTag = "SpeedTestConfig";
	private final String providersTag = "Providers";
	private final String httpTag = "HTTP";
	private final String downloadServersTag = "DownloadServers";
	private final String serverTag = "Server";
	private final String urlAttr = "URL";
	private final String uploadServersTag = "UploadServers";
	private final String autoTestTag = "AutoTest";
	private final String manualTestTag = "ManualTest";
	
	private final String maxDownloadTimeAttr = "MaxDownloadTime";
	private final String maxUploadTimeAttr = "MaxUploadTime";
	private final String downloadSizeMbAttr = "DownloadSizeMB";
	private final String uploadSizeMbAttr = "UploadSizeMB";
	
	
	/**
	 * Each path array lists element names from the root down to the target element, and processXml
	 * compares them with isCurrentPath to pick a branch, so changing a tag constant changes every
	 * path that uses it.
	 */
	private final String[] monitorPath = {rootTag, monitorQualityTag};

	private final String[] applicationPath = 
			{rootTag, profilerPropertiesTag, qualityTag, applicationsTag, applicationTag};
	
	private final String[] rangePath = 
			{rootTag, profilerPropertiesTag, qualityTag, rangeTag, valueTag};
	
	private final String[] paramPath = 
			{rootTag, profilerPropertiesTag,  qualityTag, paramsTag, paramTag};
	
	/**
	 * gradesPath ends at Grades and is checked only at END_TAG to finish currentParam, while
	 * gradePath, one level deeper, handles each Grade start tag.
	 */
	private final String[] gradesPath = 
			{rootTag, profilerPropertiesTag,  qualityTag, paramsTag, paramTag, gradesTag};
	
	
	private final String[] gradePath = 
			{rootTag, profilerPropertiesTag, qualityTag, paramsTag, paramTag, gradesTag, gradeTag};
	
	private final String[] downloadServerPath = 
			{rootTag, profilerPropertiesTag, speedTestConfigTag, providersTag, httpTag, downloadServersTag, serverTag};
	
	private final String[] uploadServerPath = 
			{rootTag, profilerPropertiesTag, speedTestConfigTag, providersTag, httpTag, uploadServersTag, serverTag};
	
	private final String[] autoTestPath = 
			{rootTag, profilerPropertiesTag, speedTestConfigTag, providersTag, httpTag, autoTestTag};
	
	private final String[] manualTestPath = 
			{rootTag, profilerPropertiesTag, speedTestConfigTag, providersTag, httpTag, manualTestTag};
	
	
	public final String getAttributeValue(XmlPullParser parser, String attr) {
		return parser.getAttributeValue(null, attr);
	}

	/**
	 * Returns the parser's own list rather than a copy, so callers see and can change the
	 * collected servers.
	 */
	public final ArrayList getDownloadServerList() {
		return this.downloadServers;
	}
	
	/**
	 * Linear scan of the profile's param list that returns the first metric with a matching type,
	 * or null when none matches, as before any Param has been parsed.
	 */
	public final WeightedMetric getParameter(MetricType type) {
		WeightedMetric param = null;
		
		ArrayList<WeightedMetric> beanList = qualityProfile.getParamList();
		
		Iterator<WeightedMetric> iter = beanList.iterator();
		while (iter.hasNext()) {
			WeightedMetric aParam = iter.next();
			
			if (type == aParam.getType()) {
				param = aParam;
				break;
			}
		}
		
		return param;
	}

	public final TestParams getQualityProfile() {
		return this.qualityProfile;
	}
	
	public final ArrayList getUploadServerList() {
		return this.uploadServers;
	}

	public final boolean isManualTestEnabled() {
		return manualTestEnabled;
	}

	/**
	 * START_TAG builds objects from the attributes of the matched path, END_TAG finishes objects
	 * that span several events, and every call returns true.
	 */
	@Override
	final boolean processXml(XmlPullParser parser) throws XmlPullParserException {
		String action;
		
		switch (parser.getEventType()) {
		
			case XmlPullParser.START_TAG:
				
				if (isCurrentPath(monitorPath)) {
					// A missing attribute gives null, which does not equal "no", so manual testing
					// is then enabled.
					action = parser.getAttributeValue(null, enableManualTestAttr);
					
					manualTestEnabled =  "no".equalsIgnoreCase(action) ? false : true;
					
				} else if (isCurrentPath(applicationPath)) {
					//Get the service type for this application threshold
					String tmpType = getAttributeValue(parser, typeAttr);
					// Type is compared case-insensitively with the enum names; any other value
					// leaves NONE.
					ServiceType serviceType = ServiceType.NONE;
					
					String email = ServiceType.EMAIL.toString();
					String video = ServiceType.VIDEO.toString();
					String voice = ServiceType.VOICE.toString();
					String web = ServiceType.WEBBROWSING.toString();
					
					if (tmpType.equalsIgnoreCase(email)) {
						serviceType = ServiceType.EMAIL;
						
					} else if (tmpType.equalsIgnoreCase(video)) {
						serviceType = ServiceType.VIDEO;
						
					} else if (tmpType.equalsIgnoreCase(voice)) {
						serviceType = ServiceType.VOICE;
						
					} else if (tmpType.equalsIgnoreCase(web)) {
						serviceType = ServiceType.WEBBROWSING;
					}
					
					String minDlogKbps = null;
					String minUlogKbps = null;
					String maxPlossPc = null;
					String maxLatencyMs = null;
					
					minDlogKbps = getAttributeValue(parser, minDownloadKbpsAttr);
					minUlogKbps = getAttributeValue(parser, minUploadKbpsAttr);
					maxPlossPc = getAttributeValue(parser, maxPktLossAttr);
					maxLatencyMs = getAttributeValue(parser, maxLatencyAttr);
					
					// Each limit stays QualityThreshold.UNSET unless its attribute supplies a
					// value.
					int minDloadBps = QualityThreshold.UNSET;	
					int minUloadBps = QualityThreshold.UNSET;
					int maxPktLossPc = QualityThreshold.UNSET;	
					int maxLatencyMS = QualityThreshold.UNSET;	
					
					// The download rate is converted whenever the attribute exists; the other
					// three are converted only when non-empty. For example "512" gives 512 * 1024
					// / 8 = 65536 bytes per second.
					if (minDlogKbps !=null) {
						minDloadBps = kilobitsToBytes(NumberParser.getInteger(minDlogKbps));
					}
					if (!StringUtils.isNullOrEmpty(minUlogKbps)) {
						minUloadBps = kilobitsToBytes(NumberParser.getInteger(minUlogKbps));
					}
					if (!StringUtils.isNullOrEmpty(maxPlossPc)) {
						maxPktLossPc = NumberParser.getInteger(maxPlossPc);
					}
					if (!StringUtils.isNullOrEmpty(maxLatencyMs)) {
						maxLatencyMS = NumberParser.getInteger(maxLatencyMs);
					}
					
					// Arguments go in the order latency, download, upload, loss, which differs
					// from the order the attributes are read.
					QualityThreshold qt = new QualityThreshold(serviceType,
							 maxLatencyMS,
							 minDloadBps,
							 minUloadBps,
							 maxPktLossPc
							);
					
					
					// Thresholds are appended in document order, so a repeated Type adds another
					// entry instead of replacing the first.
					qualityProfile.getApplicationList().add(qt);
					
				} else if (isCurrentPath(rangePath)) {
					String range = getAttributeValue(parser, typeAttr);
					int minScore = NumberParser.getInteger(getAttributeValue(parser, minScoreAttr));
	
					// One ScoreRange per Value element, kept in document order with its Type
					// string unchanged.
					ScoreRange sr = new ScoreRange(range, minScore);
					
					qualityProfile.getRangeList().add(sr);
					
				} else if (isCurrentPath(paramPath)) {
					String param = getAttributeValue(parser, typeAttr);
					float weight = NumberParser.getFloat(getAttributeValue(parser, weightAttr));
					
					// Metric types match like service types: case-insensitive against the enum
					// names, with NONE for anything else.
					MetricType paramType = MetricType.NONE;
					
					String downld = MetricType.DOWNLOAD.toString();
					String upld = MetricType.UPLOAD.toString();
					String laten = MetricType.LATENCY.toString();
					String packetLoss = MetricType.PACKETLOSS.toString();
					
					if (param.equalsIgnoreCase(downld)) {
						paramType = MetricType.DOWNLOAD;
						
					} else if (param.equalsIgnoreCase(upld)) {
						paramType = MetricType.UPLOAD;
						
					} else if (param.equalsIgnoreCase(laten)) {
						paramType = MetricType.LATENCY;
						
					} else if (param.equalsIgnoreCase(packetLoss)) {
						paramType = MetricType.PACKETLOSS;
					}
					
					// The metric is not in the profile yet; it is added at the Grades end tag,
					// after its grades are attached.
					currentParam = new WeightedMetric(paramType, weight);
					
				} else if (isCurrentPath(gradePath)) {
					String minThreshold = getAttributeValue(parser, minThresholdAttr);
					String score = getAttributeValue(parser, scoreAttr);
					String unit = getAttributeValue(parser, unitAttr);
					
					float threshold = NumberParser.getFloat(minThreshold);
					int scoreVal = NumberParser.getInteger(score);
					
					MetricUnit metricUnit = MetricUnit.NONE;
					
					// Only these three unit spellings are recognized, in any letter case; any
					// other unit maps to MetricUnit.NONE.
					if (unit.equalsIgnoreCase("MEGABITSPERSECOND")) {
						metricUnit = MetricUnit.MEGABITSPERSEC;
						
					} else if (unit.equalsIgnoreCase("ms")) {
						metricUnit = MetricUnit.MILLISEC;
						
					} else if (unit.equalsIgnoreCase("PERCENT")) {
						metricUnit = MetricUnit.PERCENT;
					}
					
					ScoreRule scoreRule = new ScoreRule(threshold, scoreVal, metricUnit);
					
					// Relies on the enclosing Param start tag having set currentParam, so each
					// rule lands on the metric it is nested in.
					this.currentParam.getGradeList().add(scoreRule);
					
				} else if (isCurrentPath(downloadServerPath)) {
					String url = getAttributeValue(parser, "URL");
					
					// A malformed URL is logged and skipped, so one bad Server entry does not stop
					// the others from loading.
					try {
						URL server = new URL(url);
						downloadServers.add(server);
						
					} catch (MalformedURLException e) {
						AppLogger.error("OM.ConnectionProfiler", "MalformedURLException", e.getMessage());
					}
					
				} else if (isCurrentPath(uploadServerPath)) {
					String url = getAttributeValue(parser, "URL");
					
					try {
						URL server = new URL(url);
						uploadServers.add(server);
						
					} catch (MalformedURLException e) {
						AppLogger.error("OM.ConnectionProfiler", "MalformedURLException", e.getMessage());
					}
					
				} else if (isCurrentPath(manualTestPath)) {
					String tmpAttr = null;
					// Each time and size stays -1 when its attribute is missing or empty.
					long maxDlTime = -1L;
					
					tmpAttr = getAttributeValue(parser, maxDownloadTimeAttr);
					
					if (!StringUtils.isNullOrEmpty(tmpAttr)) {
						// For example "00:01:30" becomes 90000 ms.
						maxDlTime = parseTimeToMillis(tmpAttr);
					}
					
					long maxUlTime = -1L;
					tmpAttr = getAttributeValue(parser, maxUploadTimeAttr);
					
					if (!StringUtils.isNullOrEmpty(tmpAttr)) {
						maxUlTime = parseTimeToMillis(tmpAttr);
					}
					
					int dnldSize = -1;
					tmpAttr = getAttributeValue(parser, downloadSizeMbAttr);
					
					if (!StringUtils.isNullOrEmpty(tmpAttr)) {
						int val = NumberParser.getInteger(tmpAttr);
						// For example DownloadSizeMB="5" becomes 5 * 1024 * 1024 = 5242880 bytes.
						dnldSize = megabytesToBytes(val);
					}
					
					int upldSize = -1;
					tmpAttr = getAttributeValue(parser, uploadSizeMbAttr);
					
					if (!StringUtils.isNullOrEmpty(tmpAttr)) {
						int val = NumberParser.getInteger(tmpAttr);
						upldSize = megabytesToBytes(val);
					}	
					
					// A later ManualTest element replaces this object; the download resource is
					// filled in separately at the matching end tag.
					qualityProfile.manualTestParams =
							new ManualTestParams(ConnectionMode.Manual,
									maxDlTime,
									maxUlTime,
									dnldSize,
									upldSize);
				}
				
				break;
				
			case XmlPullParser.END_TAG:
				
				if (isCurrentPath(gradesPath)) {
					// currentParam enters the list only here, after all its Grade rules were added
					// at their start tags.
					getQualityProfile().getParamList().add(currentParam);
					
				} else if (isCurrentPath(manualTestPath)) {
					// Needs the ManualTest start tag to have created manualTestParams first;
					// getText supplies the download resource.
					qualityProfile.manualTestParams.setDownloadResource(getText());
				}
				
			    break;
	    }

		return true;
	}
	
	
	/**
	 * Parses HH:mm:ss as a time on the epoch day in UTC, so the result is a duration in
	 * milliseconds: "01:00:00" gives 3600000. A parse failure is logged and gives -1.
	 */
	private static long parseTimeToMillis(String timeStr)
	{
		long millis = -1;
		
	    try {
	    	SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
	    	// UTC keeps the local time-zone offset out of the result, so "00:00:10" gives exactly
	    	// 10000.
	    	sdf.setTimeZone(TimeZone.getTimeZone("UTC")); 
	    	
	        try {
				return sdf.parse(timeStr).getTime();
				
			} catch (ParseException e) {
				AppLogger.error("OM.ConnectionProfiler", "Exception: ", e.getMessage());
			}
	    	
	    } catch (IllegalArgumentException e) {
	    	AppLogger.info("OM.ConnectionProfiler", "IllegalArgumentException: ", e.getMessage());
		}
	    
	    return millis;
	}
	
	
	private static int kilobitsToBytes(int kbits) {
		// Multiplies before dividing, so 100 kbps gives 100 * 1024 / 8 = 12800 bytes per second;
		// rates beyond int stay at the int maximum.
		return (int) Math.min(Integer.MAX_VALUE, kbits * 1024L / 8);
	}
	
	private static int megabytesToBytes(int mb) {
		return mb * 1024 * 1024;
	}
	
}
