/*
 * Reads rate-map entries from GlobalCMPolicy.xml in a base directory and reports each one to a
 * RateMapListener. A Rate start tag sets time or volume from its selector attribute, and the
 * Prefix and Suffix end tags store their text. The Rate end tag then passes the three values to
 * the listener. Callers construct the parser with the directory and listener, then call load.
 */
package za.velretro.com.config;

import java.io.File;
import java.io.FileInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.UsageLimitType;

public final class RateMapParser extends XmlConfigReader {
    private String basePath;
    private String prefix;
    private final String[] prefixPath;
    private final String prefixTag;
    private final String[] ratePath;
    private RateMapListener rateMapListener;
    private final String rateMapTag;
    private final String rateTag;
    private UsageLimitType rateType;
    private final String selectorAttribute;
    private String suffix;
    private final String[] suffixPath;
    private final String suffixTag;
    private final String cmPolicyTag;
   	
    public RateMapParser(final String s, final RateMapListener rateMapListener) {
        this.basePath = "";
        this.rateMapListener = null;
        this.rateMapTag = "RateMap";
        this.rateTag = "Rate";
        this.prefixTag = "Prefix";
        this.suffixTag = "Suffix";
        this.selectorAttribute = "selector";
        this.cmPolicyTag = "CMPolicy";
        this.ratePath = new String[] { "CMPolicy", "RateMap", "Rate" };
        this.prefixPath = new String[] { "CMPolicy", "RateMap", "Rate", "Prefix" };
        this.suffixPath = new String[] { "CMPolicy", "RateMap", "Rate", "Suffix" };
        this.rateType = null;
        this.prefix = "";
        this.suffix = "";
        this.rateMapListener = rateMapListener;
        // basePath is joined to the file name by plain concatenation, so it must end with its own
        // separator. For example, dir/ gives dir/GlobalCMPolicy.xml.
        this.basePath = s;
    }

    public final void load() {
    	FileInputStream inputStream = null;
    	try
    	{
	        File input_file = new File(basePath + "GlobalCMPolicy.xml");
	        // A missing file is not an error: nothing is read and the listener receives no
	        // entries.
	        if (input_file.exists())
	        {
	        	inputStream = new FileInputStream(input_file);
	        	readXML(inputStream);
	        }
    	}
    	catch(Exception ex)
    	{
    		// Any exception while opening or parsing ends up here and is logged with the same
    		// does-not-exist message, then swallowed, so load never throws. Entries reported
    		// before the failure stay with the listener.
    		AppLogger.warn("OM.RateMapXml", String.format("%s does not exist", "GlobalCMPolicy.xml")); 
    	}
	    finally		// closes the stream even if reading throws
	    {
	    	// inputStream is still null here when the file was absent or could not be opened.
	    	ConfigManager.close(inputStream);
	    }
    }

    @Override
    final boolean processXml(final XmlPullParser xmlPullParser) throws XmlPullParserException {
        switch (xmlPullParser.getEventType()) {
            case XmlPullParser.START_TAG: {
                if (this.isCurrentPath(this.ratePath)) {
                    final String attributeValue = xmlPullParser.getAttributeValue(null, "selector");
                    // Selector T means time and V means volume. Any other value leaves rateType as
                    // it was after the previous Rate.
                    if (attributeValue.compareTo("T") == 0) {
                        this.rateType = UsageLimitType.Time;
                        break;
                    }
                    if (attributeValue.compareTo("V") == 0) {
                        this.rateType = UsageLimitType.Volume;
                    }
                }
                break;
            }
            case XmlPullParser.END_TAG: {
                // prefix, suffix and rateType are not reset between Rate elements. A Rate without
                // a Prefix or Suffix therefore reports the values from the previous Rate, or empty
                // strings if it is the first.
                if (this.isCurrentPath(this.prefixPath)) {
                    this.prefix = this.getText();
                    break;
                }
                if (this.isCurrentPath(this.suffixPath)) {
                    this.suffix = this.getText();
                    break;
                }
                if (this.isCurrentPath(this.ratePath)) {
                    // Runs at the Rate end tag, after its Prefix and Suffix children have closed,
                    // so all three values belong to this Rate.
                    this.rateMapListener.addRateMap(this.rateType, this.prefix, this.suffix);
                }
                break;
            }
            default: {
                break;
            }
        }
        return true;
    }
}
