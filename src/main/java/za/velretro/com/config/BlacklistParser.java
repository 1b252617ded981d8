/*
 * Reads CMPolicy network-filter XML and writes one blacklist record per Network element into
 * BlacklistNetworkHelper, all inside one store transaction. Start tags capture attributes: the
 * NetworkFilter element supplies Action and Type, and each nested Network element supplies ssid
 * and a normalized mac. The closing Network tag saves a record built from those four values. Each
 * closing tag resets the values it owns, so every Network inherits the Action and Type of its
 * enclosing filter. A static helper chooses which policy files to feed to the parser, preferring
 * custom files over the profile's own.
 */
package za.velretro.com.config;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.FormatUtil;
import za.velretro.com.blacklist.BlacklistNetworkHelper;

public final class BlacklistParser extends XmlConfigReader {

	public BlacklistParser(BlacklistNetworkHelper store) {
		this.store = store;
	}

	/**
	 * getAttributeValue returns null for a missing attribute, so null counts as empty here just as
	 * "" does.
	 */
	private static boolean isEmptyString(String value) {

		return     (value == null)
				|| (value.length() == 0);
	}

    @Override
    public final void readXML(InputStream input) {

        // read xml using a transaction for performance and consistency purposes
        try {

            // The transaction is marked successful only when the base reader returns without
            // throwing. endTransaction runs in the finally block in every case.
            this.store.beginTransaction();
            super.readXML(input);
            this.store.setTransactionSuccessful();

        } catch (Exception ex) {

            // Exceptions other than IOException are only logged here, and readXML then returns
            // normally.
            AppLogger.error(logTag, ex.getMessage());

            // I/O failures are passed on to the caller
            if (ex instanceof IOException) {
                // readXML declares no checked exceptions, yet the original IOException object
                // reaches the caller unwrapped.
                throw BlacklistParser.<RuntimeException>rethrow(ex);
            }

        } finally {

            // end transaction
            this.store.endTransaction();
        }
    }

    // throws the given exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so no ClassCastException occurs and the throwable is thrown as
        // it is. The RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }

    // save current record into database
	private boolean saveCurrentEntry() {

		boolean retVal = false;
		// A record needs ssid, Action and Type, but mac may be empty. If the store later returns
		// such a record, BlacklistNetworkStore caches it under the wildcard "any" key.
		if (!isEmptyString(this.ssid)
				&& !isEmptyString(this.action)
				&& !isEmptyString(this.type)) {

            try {
                // A failed insert is logged and reported as false. processXml ignores that result,
                // so parsing continues with the next network.
                retVal = this.store.insert(this.ssid,
                        this.mac, this.action, this.type);
            } catch (Exception e) {
                AppLogger.error(logTag, e.getMessage());
            }
        }
		return retVal;
	}

	/**
	 * When profile is true the files come from the "Profile" directory, otherwise from
	 * "Profile_update". Any custom file suppresses both top-level files. For example, if only
	 * Custom/CMPolicy.XML and the top-level GlobalCMPolicy.xml exist, the list holds just the
	 * custom path. If no file exists the list is empty. An exception is logged, and whatever was
	 * collected so far is returned.
	 */
	public final static ArrayList getBlacklistNetworkFile(Context context, boolean profile) {

		String xmlFileName;
		ArrayList fileList = new ArrayList();
		try {

			if (profile) {
				xmlFileName = context.getDir("Profile", 0) + "/Custom/" + BlacklistParser.xmlCustomFileName;
				String xmlCMFileName = context.getDir("Profile", 0) + "/Custom/" + BlacklistParser.xmlCMFileName;
				String xmlBlackListPath = context.getDir("Profile", 0) + "/" + BlacklistParser.xmlFileName;
				String xmlBlackListCMPolicyPath = context.getDir("Profile", 0) + "/" + BlacklistParser.xmlCMFileName;				
			    File xmlFile = new File(xmlFileName);
			    File xmlBlackListFile = new File(xmlBlackListPath);
			    File xmlCMFile = new File(xmlCMFileName);
			    File xmlBlackListCMPolicyFile = new File(xmlBlackListCMPolicyPath);

			    // prefer the custom policy files; fall back to the profile's own policy files
			    if (!xmlFile.exists() && !xmlCMFile.exists()) {
		    		if (xmlBlackListFile.exists() || xmlBlackListCMPolicyFile.exists()) {
		    			if (xmlBlackListFile.exists())
		    				fileList.add(xmlBlackListPath);
		    			if (xmlBlackListCMPolicyFile.exists())
		    				fileList.add(xmlBlackListCMPolicyPath);
		    		} else {
		    			AppLogger.info(logTag, "File for blacklist networks does not exist");
		    		}
			    } else {
			    	if (xmlFile.exists())
			    		fileList.add(xmlFileName);
			    	if (xmlCMFile.exists())
			    		fileList.add(xmlCMFileName);
			    }
			} else {
				xmlFileName = context.getDir("Profile_update", 0) + "/Custom/" + BlacklistParser.xmlCustomFileName;
				String xmlCMFileName = context.getDir("Profile_update", 0) + "/Custom/" + BlacklistParser.xmlCMFileName;				
				String xmlBlackListPath = context.getDir("Profile_update", 0) + "/" + BlacklistParser.xmlFileName;
			    String xmlBlackListCMPolicyPath = context.getDir("Profile_update", 0) + "/" + BlacklistParser.xmlCMFileName;
			    File xmlFile = new File(xmlFileName);
			    File xmlBlackListFile = new File(xmlBlackListPath);
			    File xmlCMFile = new File(xmlCMFileName);
			    File xmlBlackListCMPolicyFile = new File(xmlBlackListCMPolicyPath);

			    // prefer the custom policy files; fall back to the profile's own policy files
			    if(!xmlFile.exists() && !xmlCMFile.exists()){
		    		if(xmlBlackListFile.exists() || xmlBlackListCMPolicyFile.exists()){
		    			if(xmlBlackListFile.exists())
		    				fileList.add(xmlBlackListPath);
		    			if(xmlBlackListCMPolicyFile.exists())
		    				fileList.add(xmlBlackListCMPolicyPath);
		    		}else{
		    			AppLogger.info(logTag, "File for blacklist networks does not exist");
		    		}
			    	 
			    }else{
			    	if(xmlFile.exists())
			    		fileList.add(xmlFileName);
			    	if(xmlCMFile.exists())
			    		fileList.add(xmlCMFileName);
			    }
			}
		} catch (Exception ex) {
			AppLogger.info(BlacklistParser.logTag, ex.getMessage());
		}
		return fileList;
	}

	// blacklist element structure
	private final String cmPolicyTag = "CMPolicy";
	private final String cannedPolicyTag = "CannedPolicy";
	private final String networkFilterTag = "NetworkFilter";
	private final String networksTag = "Networks";
	private final String networkTag = "Network";
	/**
	 * Despite its name, this path ends at NetworkFilter, the element that carries the Action and
	 * Type attributes.
	 */
	private final String[] cmPolicyPath = { cmPolicyTag, cannedPolicyTag,
			networkFilterTag };
	private final String[] networkPath = { cmPolicyTag, cannedPolicyTag,
			networkFilterTag, networksTag, networkTag };
	private final String typeTag = "Type";
	private final String actionTag = "Action";
	private final String ssidTag = "ssid";
	private final String macTag = "mac";

	// current field values
	private String action = "";
	private String type = "";
	private String ssid = "";
	private String mac = "";

	// underlying store
	protected BlacklistNetworkHelper store = null;

	// constants
	private static String xmlFileName = "GlobalCMPolicy.xml";
	private static String xmlCMFileName = "CMPolicy.XML";
	/**
	 * Same name as xmlFileName; the two differ only in that this one is looked up in the Custom
	 * subdirectory.
	 */
	private static String xmlCustomFileName = "GlobalCMPolicy.xml";
	private final static String logTag = "OM.BlacklistParser";

	@Override
	final boolean processXml(XmlPullParser parser) throws XmlPullParserException {

		// parser common BlacklistNetwork xml elements
		switch (parser.getEventType()) {
		case XmlPullParser.START_TAG:

			// get atrributes from <NetworkFilter> element
			if (this.isCurrentPath(cmPolicyPath)) {
				// set attributes to current value
				this.action = parser.getAttributeValue(null, actionTag);
				this.type = parser.getAttributeValue(null, typeTag);
			} else if (this.isCurrentPath(networkPath)) {
				// set attributes to current values
				this.ssid = parser.getAttributeValue(null, ssidTag);
				this.mac = parser.getAttributeValue(null, macTag);

                // force correct mac address formatting
                this.mac = FormatUtil.convertToOMFormat(mac);
			}
			break;

			// handle end tags
		case XmlPullParser.END_TAG:

			// reset current values to defaults
			if (this.isCurrentPath(cmPolicyPath)) {
				// Cleared when the filter closes, so its values cannot carry over to the next
				// filter.
				this.action = "";
				this.type = "";
			} else if (this.isCurrentPath(networkPath)) {

				// save current record
				this.saveCurrentEntry();

				// reset current values to default
				this.ssid = "";
				this.mac = "";
			}
			break;
		}
		return true;
	}
}
