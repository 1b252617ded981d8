/*
 * Reads one flag from an RTNSetting document: RTN counts as disabled when a DisableRTN element's
 * text is true, in any case.
 */
package za.velretro.com.config;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class RtnSettingParser extends XmlConfigReader {
    private final String disableRtnPath[];
    private final String rtnTag;
    private final String disableRtnTag;
    private boolean rtnDisabled;

    public RtnSettingParser()
    {
        rtnDisabled = false;
        rtnTag = "RTNSetting";
        disableRtnTag = "DisableRTN";
        disableRtnPath = (new String[] {
            rtnTag, disableRtnTag
        });        
    }

    public final boolean isRTNDisabled()
    {
        return rtnDisabled;
    }

    @Override
    protected final boolean processXml(XmlPullParser parser)
        throws XmlPullParserException
    {
        switch(parser.getEventType())
        {
        case XmlPullParser.END_TAG:
            // The flag only moves from false to true. A later DisableRTN with false, or any other
            // text, cannot clear it once it is set.
            if(isCurrentPath(disableRtnPath) && getText().equalsIgnoreCase("true"))
                rtnDisabled = true;
            break;
        } 
        return true;
    }

}
