/*
 * Collects string resources into a map from Resource ID to the text of its Value child; callers
 * look them up afterwards with getResourceValue. processXml remembers the ID on each Resource
 * start tag and the text when a Value element ends, then stores the current pair.
 */
package za.velretro.com.config;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ResourceXmlParser extends XmlConfigReader
{
    private final String rootTag        = "Resources";
    private final String resourceTag    = "Resource";
    private final String profileTag     = "Profile";
    private final String valueTag       = "Value";
    private final String idAttribute    = "ID";

    private final String [] resourcePath = {rootTag,resourceTag};
    private final String [] valuePath    = {rootTag,resourceTag,valueTag};

    Map resources = new HashMap();

    private String spareText1 = "";
    private String spareText2 = "";
    private String spareText3 = "";
    private String currentId = "";
    private String currentValue = "";

    public ResourceXmlParser()
    {
    }

    public final String getResourceValue(String name)
    {
        // Returns null for an ID that was never stored, as HashMap.get does.
        return (String)resources.get(name);
    }

    @Override
    protected final boolean processXml(XmlPullParser parser) throws XmlPullParserException
    {
        switch (parser.getEventType())
        {
            case XmlPullParser.START_TAG:
                if (isCurrentPath(resourcePath)) {
                    currentId = parser.getAttributeValue(null,idAttribute);
                }
                break;
            case XmlPullParser.END_TAG:
                if (isCurrentPath(valuePath)) {
                    currentValue = getText();
                }
                // This put runs on every end tag, not only Value. With a Resource whose ID is "a"
                // and whose Value text is "x", the pair a to x is written when Value ends and
                // again when Resource and Resources end, each time with the same pair.
                resources.put(currentId,currentValue);
                break;
            default:
                break;
        }
        return true;
    }
}
