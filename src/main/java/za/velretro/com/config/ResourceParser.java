/*
 * Loads ID-to-text pairs from Resources/Resource/Value XML into a map that getString reads. The ID
 * attribute is remembered at each Resource start tag, and the Value text is stored under that ID
 * when Value closes.
 */
package za.velretro.com.config;

import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ResourceParser extends XmlConfigReader {
    private final String resourcesTag = "Resources";
    private final String idAttr = "ID";
    private final String resourceTag = "Resource";
    private final String valueTag = "Value";
    private final String[] resourcePath = {"Resources", "Resource"};
    private final String[] valuePath = {"Resources", "Resource", "Value"};
    private String currentId = null;
    private HashMap resources = null;

    public ResourceParser() {
        this.resources = new HashMap();
    }

    public final String getString(String id) {
        // Returns null for an ID that was never loaded.
        return (String) this.resources.get(id);
    }

    @Override // za.velretro.com.config.XmlConfigReader
    final boolean processXml(XmlPullParser xmlPullParser) throws XmlPullParserException {
        switch (xmlPullParser.getEventType()) {
            case XmlPullParser.START_TAG:
                if (isCurrentPath(this.resourcePath)) {
                    this.currentId = xmlPullParser.getAttributeValue(null, "ID");
                }
                return true;
            case XmlPullParser.END_TAG:
                if (isCurrentPath(this.valuePath)) {
                    // put replaces earlier text, so a repeated ID or a second Value in one
                    // Resource keeps the last text. A Resource without an ID stores its text under
                    // the null key.
                    this.resources.put(this.currentId, getText());
                }
            default:
                return true;
        }
    }
}
