/*
 * Reads the attributes of the CMPolicy root element and reports them to a StoreInfoListener,
 * together with the policy id given at construction. Only the root element's start tag is acted
 * on. Nested elements and all other events pass through untouched, and every event returns true.
 */
package za.velretro.com.config;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class CmPolicyParser extends XmlConfigReader
{
    private final String rootTag                = "CMPolicy";
    private final String idAttribute            = "id";
    private final String delimiterAttribute     = "delimiter";
    private final String versionAttribute       = "version";

    private final String [] rootPath         = {rootTag};

    private StoreInfoListener listener = null;
    private String policyId = null;

    public CmPolicyParser(StoreInfoListener handler,String policy)
    {
        this.policyId = policy;
        listener = handler;
    }

    @Override
    final boolean processXml(XmlPullParser parser) throws XmlPullParserException
    {
        switch (parser.getEventType())
        {
            case XmlPullParser.START_TAG:

                if (isCurrentPath(rootPath))
                {
                    // As far as this code goes, each attribute is optional. XmlPullParser returns
                    // null for an absent attribute, and that null is passed to addStoreInfo
                    // unchanged.
                    String id = parser.getAttributeValue(null,idAttribute);
                    String delimiter = parser.getAttributeValue(null,delimiterAttribute);
                    String version = parser.getAttributeValue(null,versionAttribute);
                    listener.addStoreInfo(policyId,id,delimiter,version);
                }
                break;

            default:
                break;
        }
        return true;
    }
}
