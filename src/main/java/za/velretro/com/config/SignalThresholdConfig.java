/*
 * Parses Level elements under PreConnect and PostConnect into two lists kept in file order, and
 * answers which level a signal percentage falls into. At each start tag the current path decides
 * which list, if either, gets a new SignalLevel built from the min, max, messageId and errors
 * attributes. A lookup scans one list and returns the first level whose inclusive range holds the
 * percent, or null if none does.
 */
package za.velretro.com.config;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads SignalThreshold.XML:
 * <pre>
 * &lt;SignalThreshold&gt;
 *   &lt;PreConnect&gt;&lt;Level min="0" max="30" messageId="weak_signal"/&gt;&lt;/PreConnect&gt;
 *   &lt;PostConnect&gt;&lt;Level min="0" max="30" messageId="id" errors="code1,code2"/&gt;&lt;/PostConnect&gt;
 * &lt;/SignalThreshold&gt;
 * </pre>
 */
public final class SignalThresholdConfig extends XmlConfigReader {
    private static final String[] prePath = { "SignalThreshold", "PreConnect", "Level" };
    private static final String[] postPath = { "SignalThreshold", "PostConnect", "Level" };
    private final List<SignalLevel> preLevels = new ArrayList<SignalLevel>();
    private final List<SignalLevel> postLevels = new ArrayList<SignalLevel>();

    @Override
    final boolean processXml(XmlPullParser parser) throws XmlPullParserException {
        if (parser.getEventType() == XmlPullParser.START_TAG) {
            // The pre-connect path is checked first, so the post-connect check runs only when the
            // pre-connect one fails.
            boolean pre = isCurrentPath(prePath);
            if (pre || isCurrentPath(postPath)) {
                // Integer.parseInt throws NumberFormatException when min or max is missing or not
                // a whole number; a missing messageId or errors attribute is passed on as null.
                SignalLevel level = new SignalLevel(Integer.parseInt(parser.getAttributeValue(null, "min")),
                        Integer.parseInt(parser.getAttributeValue(null, "max")),
                        parser.getAttributeValue(null, "messageId"), parser.getAttributeValue(null, "errors"));
                (pre ? preLevels : postLevels).add(level);
            }
        }
        return true;
    }

    private static SignalLevel find(List<SignalLevel> levels, int percent) {
        for (SignalLevel level : levels) {
            // Both bounds are inclusive and order decides overlaps: with 0–30 and then 30–60
            // listed, 30 matches the first.
            if (percent >= level.min && percent <= level.max) {
                return level;
            }
        }
        // Null when no range covers the percent, e.g. 95 when only 0–30 is listed.
        return null;
    }

    public final SignalLevel getPreSignalLevel(int percent) {
        return find(preLevels, percent);
    }

    public final SignalLevel getPostSignalLevel(int percent) {
        return find(postLevels, percent);
    }
}
