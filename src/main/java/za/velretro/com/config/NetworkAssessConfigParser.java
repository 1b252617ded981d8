/*
 * Reads the network assessment XML into a single NetworkAssessConfig, which callers take with
 * getAssessConfig once parsing ends. processXml runs once per parser event and acts only on start
 * tags. It tests the current element path against the fixed path arrays and copies that element's
 * attributes into the matching part of assessConfig. The Enabled element sets the on/off switch,
 * each Level under ConfidenceLevels appends one confidence band, and each leaf element under
 * ConfigParams sets one integer score from its Score attribute. End tags, text and unmatched
 * elements change nothing, so an element the document leaves out keeps whatever value
 * NetworkAssessConfig starts with.
 */
package za.velretro.com.config;

import com.cytaren.networkassess.NetworkAssessConfig;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.NumberParser;

public final class NetworkAssessConfigParser extends XmlConfigReader
{
    private final String rootTag            = "NetworkAssessConfig";
    private final String enabledTag         = "Enabled";
    private final String confidenceLevelsTag = "ConfidenceLevels";
    private final String levelTag           = "Level";
    private final String maxScoreAttribute  = "MaxScore";
    private final String minScoreAttribute  = "MinScore";
    private final String valueAttribute     = "Value";
    private final String configParamsTag    = "ConfigParams";
    private final String whiteListTag       = "WhiteList";
    private final String blackListTag       = "BlackList";
    private final String clientHistoryTag   = "ClientHistory";
    private final String connectionHistoryTag = "ConnectionHistory";
    private final String locationInfoTag    = "LocationInfo";
    private final String networkAvailableTag = "NetworkAvailable";
    private final String scoreTag           = "Score";

    private final String yesValue          = "Yes";
    private final String noValue            = "No";
    private final String noneValue          = "None";

    private final String positiveValue      = "Positive";
    private final String negativeValue      = "Negative";
    private final String unknownValue       = "Unknown";
    private final String pfpValue           = "PFP";

    /**
     * Each path lists element names from the root down to the element whose start tag carries the
     * attributes. The Yes, No, None, Positive, Negative, Unknown and PFP constants serve as
     * element names here, not attribute values. So a Yes element inside WhiteList inside
     * ConfigParams is what whiteListYesPath describes.
     */
    private final String [] enabledPath     = {rootTag,enabledTag};

    /**
     * White list outcomes: Yes, No and None each get their own score field under
     * configParams.whiteList.
     */
    private final String [] whiteListYesPath   = {rootTag,configParamsTag,whiteListTag,yesValue};   
    private final String [] whiteListNoPath    = {rootTag,configParamsTag,whiteListTag,noValue};
    private final String [] whiteListNonePath  = {rootTag,configParamsTag,whiteListTag,noneValue};

    private final String [] blackListYesPath   = {rootTag,configParamsTag,blackListTag,yesValue};
    private final String [] blackListNoPath    = {rootTag,configParamsTag,blackListTag,noValue};
    private final String [] blackListNonePath  = {rootTag,configParamsTag,blackListTag,noneValue};
    
    /**
     * The five connection history outcomes sit one level deeper, under ClientHistory and
     * ConnectionHistory, and each maps to a separately named int score.
     */
    private final String [] positiveHistoryPath = {rootTag,configParamsTag,clientHistoryTag,connectionHistoryTag,positiveValue};
    private final String [] negativeHistoryPath = {rootTag,configParamsTag,clientHistoryTag,connectionHistoryTag,negativeValue};
    private final String [] unknownHistoryPath  = {rootTag,configParamsTag,clientHistoryTag,connectionHistoryTag,unknownValue};
    private final String [] pfpHistoryPath      = {rootTag,configParamsTag,clientHistoryTag,connectionHistoryTag,pfpValue};
    private final String [] noneHistoryPath     = {rootTag,configParamsTag,clientHistoryTag,connectionHistoryTag,noneValue};

    /**
     * Network availability sits under LocationInfo and uses the same Yes, No and None layout as
     * the lists.
     */
    private final String [] networkAvailableYesPath  = {rootTag,configParamsTag,locationInfoTag,networkAvailableTag,yesValue};
    private final String [] networkAvailableNoPath   = {rootTag,configParamsTag,locationInfoTag,networkAvailableTag,noValue};
    private final String [] networkAvailableNonePath = {rootTag,configParamsTag,locationInfoTag,networkAvailableTag,noneValue};

    /**
     * Level is the only repeatable element acted on; every match appends a new band rather than
     * overwriting one.
     */
    private final String [] levelPath = {rootTag,confidenceLevelsTag,levelTag};

    /**
     * The single result object, created with the parser and filled in place. If the parser is
     * reused for a second document, the scores and the enabled flag are overwritten, but levels
     * keep being appended after the earlier ones.
     */
    NetworkAssessConfig assessConfig = new NetworkAssessConfig();

    public NetworkAssessConfigParser()
    {
    }

    /**
     * Returns the object the parser is filling, not a snapshot. Read it after parsing finishes,
     * because later events keep changing it.
     */
    public final NetworkAssessConfig getAssessConfig()
    {
        return assessConfig;
    }

    /**
     * Looks the attribute up with no namespace; XmlPullParser returns null when the attribute is
     * absent.
     */
    public final String getAttributeValue(XmlPullParser parser, String name)
    {
        return parser.getAttributeValue(null,name);
    }

    /**
     * Handles one parser event. Only START_TAG has a case, and the else-if chain stops at the
     * first matching path, so at most one part of assessConfig changes per element. Every event
     * returns true.
     */
    @Override
    final boolean processXml(XmlPullParser context) throws XmlPullParserException
    {
        switch (context.getEventType())
        {
        case XmlPullParser.START_TAG:

            if (isCurrentPath(enabledPath))
            {
                String value = "";
                // Enabled becomes true as soon as the element appears. Only a Value of "no", in
                // any letter case such as "No" or "NO", turns it off; any other text, for example
                // "false", leaves it enabled.
                assessConfig.enabled = true;
                value = getAttributeValue(context,valueAttribute);
                if (value.equalsIgnoreCase("no"))
                {
                    assessConfig.enabled = false;
                    AppLogger.info("OM.NetworkAssessConfig", "Network Assess Config is disabled");
                }
            }
            else 

            if (isCurrentPath(levelPath)) 
            {
                String maxValue     = getAttributeValue(context,maxScoreAttribute);
                String minValue     = getAttributeValue(context,minScoreAttribute);
                String level        = getAttributeValue(context,valueAttribute);

                // All three attributes pass through NumberParser.getInteger. The Level constructor
                // takes max first, then min, then the level value, so MaxScore="100" MinScore="70"
                // Value="3" arrives as Level(100, 70, 3).
                int iMinValue       = NumberParser.getInteger(minValue);
                int iMaxValue       = NumberParser.getInteger(maxValue);
                int iLevel          = NumberParser.getInteger(level);
                assessConfig.confidenceLevels.getLevels().add(new NetworkAssessConfig.ConfidenceLevels.Level(iMaxValue,iMinValue,iLevel));
                // size rises by one per Level alongside the list add, so it counts the bands this
                // parser appended; the two must change together.
                assessConfig.confidenceLevels.size ++;
            }
            else

            if (isCurrentPath(whiteListYesPath))
            {
                // Every score branch reads the attribute named Score (scoreTag is used as an
                // attribute name here) and overwrites one field. A repeated element replaces the
                // earlier score: two Yes elements under WhiteList with Score 5 and then 8 leave 8.
                int score = NumberParser.getInteger(getAttributeValue(context,scoreTag));
                assessConfig.configParams.whiteList.yes.score = score;
            }
            else
            {
                // Each nested else tries the next path only after all earlier ones have failed. No
                // two path arrays are equal, so the order of the tests affects only how many
                // comparisons run, not the result.
                if (isCurrentPath(whiteListNoPath))
                {
                    int score = NumberParser.getInteger(getAttributeValue(context,scoreTag));
                    assessConfig.configParams.whiteList.no.score = score;
                }
                else
                {
                    if (isCurrentPath(whiteListNonePath))
                    {
                        int score = NumberParser.getInteger(getAttributeValue(context,scoreTag));
                        assessConfig.configParams.whiteList.none.score = score;
                    }
                    else
                    {
                        // Black list outcomes follow the white list pattern but write into
                        // configParams.blackList.
                        if (isCurrentPath(blackListYesPath))
                        {   
                            int score = NumberParser.getInteger(getAttributeValue(context,scoreTag));
                            assessConfig.configParams.blackList.yes.score = score;
                        }
                        else
                        {
                            if (isCurrentPath(blackListNoPath))
                            {
                                int score = NumberParser.getInteger(getAttributeValue(context,scoreTag));
                                assessConfig.configParams.blackList.no.score = score;
                            }
                            else
                            {
                                if (isCurrentPath(blackListNonePath))
                                {
                                    int score = NumberParser.getInteger(getAttributeValue(context,scoreTag));
                                    assessConfig.configParams.blackList.none.score = score;
                                }
                                else
                                {
                                    // History scores are plain int fields on connectionHistory,
                                    // such as positiveScore, rather than yes/no/none objects with
                                    // a score member.
                                    if (isCurrentPath(positiveHistoryPath))
                                    {
                                        int score = NumberParser.getInteger(getAttributeValue(context,scoreTag));
                                        assessConfig.configParams.clientHistory.connectionHistory.positiveScore = score;
                                    }
                                    else
                                    {
                                        if (isCurrentPath(negativeHistoryPath))
                                        {
                                            int score = NumberParser.getInteger(getAttributeValue(context,scoreTag));
                                            assessConfig.configParams.clientHistory.connectionHistory.negativeScore = score;
                                        }
                                        else
                                        {
                                            if (isCurrentPath(unknownHistoryPath))
                                            {
                                                int score = NumberParser.getInteger(getAttributeValue(context,scoreTag));
                                                assessConfig.configParams.clientHistory.connectionHistory.unknownScore = score;
                                            }
                                            else
                                            {
                                                if (isCurrentPath(pfpHistoryPath))
                                                {
                                                    int score = NumberParser.getInteger(getAttributeValue(context,scoreTag));
                                                    assessConfig.configParams.clientHistory.connectionHistory.pfpScore = score;
                                                }
                                                else
                                                {
                                                    if (isCurrentPath(noneHistoryPath))
                                                    {
                                                        int score = NumberParser.getInteger(getAttributeValue(context,scoreTag));
                                                        assessConfig.configParams.clientHistory.connectionHistory.noneScore = score;
                                                    }
                                                    else
                                                    {
                                                        if (isCurrentPath(networkAvailableYesPath))
                                                        {
                                                            int score = NumberParser.getInteger(getAttributeValue(context,scoreTag));
                                                            assessConfig.configParams.locationInfo.networkAvailable.yes.score = score;
                                                        }
                                                        else
                                                        {
                                                            if (isCurrentPath(networkAvailableNoPath))
                                                            {
                                                                int score = NumberParser.getInteger(getAttributeValue(context,scoreTag));
                                                                assessConfig.configParams.locationInfo.networkAvailable.no.score = score;
                                                            }
                                                            else
                                                            {
                                                                // Last test in the chain. Container elements such as
                                                                // ConfigParams, WhiteList or ConfidenceLevels, and
                                                                // any unknown element, fall through here without
                                                                // effect.
                                                                if (isCurrentPath(networkAvailableNonePath))
                                                                {
                                                                    int score = NumberParser.getInteger(getAttributeValue(context,scoreTag));
                                                                    assessConfig.configParams.locationInfo.networkAvailable.none.score = score;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            break;

        }
        return true;
    }
}
