/*
 * Streams typed resources to a ResourceListener. A Resource start tag records its ID and Type, and
 * the end of its Value child sends the id, the type and that element's text to the listener. A
 * missing Type means ResourceType.Text; any other Type must name a ResourceType constant exactly,
 * or valueOf throws. Nothing is kept after delivery.
 */
package za.velretro.com.config;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import za.velretro.com.Ui.notifications.ResourceType;

public final class TypedResourceXmlParser extends XmlConfigReader
{
    private final String resourcesTag    = "Resources";
    private final String resourceTag    = "Resource";
    private final String idAttribute    = "ID";
    private final String typeAttribute    = "Type";
    private final String valueAttribute    = "Value";

    private final String [] resourcePath = {resourcesTag,resourceTag};
    /**
     * valueAttribute is used here as an element name: Value is a child element whose text is the
     * resource value, not an attribute.
     */
    private final String [] valuePath    = {resourcesTag,resourceTag,valueAttribute};

    private String currentId = null;
    ResourceType currentType = null;
    private ResourceListener listener = null;

    public TypedResourceXmlParser(ResourceListener listenr)
    {
        listener = listenr;
    }

    @Override
    final boolean processXml(XmlPullParser parser) throws XmlPullParserException
    {
        switch (parser.getEventType())
        {
            case XmlPullParser.START_TAG:

                if (isCurrentPath(resourcePath))
                {
                    currentId = parser.getAttributeValue(null,idAttribute);
                    String type = parser.getAttributeValue(null,typeAttribute);
                    if (type == null) {
                        type = ResourceType.Text.name();
                    }
                    currentType = ResourceType.valueOf(type);
                }
                break;

            case XmlPullParser.END_TAG:

                if (isCurrentPath(valuePath))
                {
                    String value = getText();
                    listener.addResource(currentId,currentType,value);
                    // Because id and type are reset after delivery, a second Value in the same
                    // Resource reports null for both.
                    currentId = null;
                    currentType = null;
                }
                break;
        }
        return true;
    }
}
