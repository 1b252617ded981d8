/*
 * Applies filter rules to the shared SqmFilters singleton while the file is parsed. Each Filter
 * start tag records its RecType, and when Record is No, ignoring case, it turns recording off for
 * that type and its optional SubRecType. Each Attribute start tag nested in a Filter overwrites a
 * named attribute for the RecType of the latest Filter. Constructing a reader clears the singleton
 * first.
 */
package za.velretro.com.config;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import za.velretro.com.filter.SqmFilters;

/**
 * Reads Custom/SQMFilters.xml into the SQM filters:
 * <pre>
 * &lt;SQMFilters&gt;
 *   &lt;Filter RecType="client" [SubRecType="x"] Record="No"/&gt;      (turns recording off)
 *   &lt;Filter RecType="client"&gt;&lt;Attribute Name="a" Value="v"/&gt;&lt;/Filter&gt;
 * &lt;/SQMFilters&gt;
 * </pre>
 */
public final class SqmFilterConfig extends XmlConfigReader {
    private static final String[] filterPath = { "SQMFilters", "Filter" };
    private static final String[] attributePath = { "SQMFilters", "Filter", "Attribute" };
    /**
     * Carries the last Filter's RecType to the Attribute tags inside it; it is replaced at each
     * Filter and never reset.
     */
    private String recType;

    /** Each load of the configuration starts from no filters. */
    public SqmFilterConfig() {
        clearFilterRecord();
    }

    @Override
    final boolean processXml(XmlPullParser parser) throws XmlPullParserException {
        if (parser.getEventType() == XmlPullParser.START_TAG) {
            if (isCurrentPath(filterPath)) {
                recType = parser.getAttributeValue(null, "RecType");
                // A missing Record attribute gives null, which does not equal "No", so recording
                // stays on.
                if ("No".equalsIgnoreCase(parser.getAttributeValue(null, "Record"))) {
                    SqmFilters.getInstance().disableRecording(recType, parser.getAttributeValue(null, "SubRecType"));
                }
            } else if (isCurrentPath(attributePath)) {
                SqmFilters.getInstance().overwriteAttribute(recType, parser.getAttributeValue(null, "Name"),
                        parser.getAttributeValue(null, "Value"));
            }
        }
        return true;
    }

    /**
     * Clears the shared SqmFilters instance, so every filter held there is dropped, whatever code
     * added it.
     */
    public final void clearFilterRecord() {
        SqmFilters.getInstance().clear();
    }
}
