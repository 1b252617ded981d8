/*
 * Reads Contract.xml from a given directory and passes the contract id and the preferred rate
 * selection to a ContractSink. load opens the file only if it exists and hands the stream to
 * readXML, which feeds events to processXml. The Contract start tag yields the id, and the
 * RateSelector end tag yields the rate type.
 */
package za.velretro.com.config;

import java.io.File;
import java.io.FileInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.StringUtils;
import za.velretro.com.Util.UsageLimitType;

/**
 * Reader for application contract configuration file.
 * Contract.xml stores contract information
 */

public final class ContractParser extends XmlConfigReader {
    //************************************************************************
    // Private data
    //************************************************************************

    // directory path of the file
    private String directory = "";

    // stores the properties specifed in contract sink tag
    private ContractSink contractSink;


    /**
     * Element paths from the root: the Contract root itself, and its RateSelector child.
     */
    private static final String[] contractPath = new String[] {"Contract"};
    private static final String[] rateSelectorPath = new String[] {"Contract", "RateSelector"};


    //************************************************************************
    // Public implementation
    //************************************************************************
    /**
    * Constructs ContractParser object.
    * @param dir -directory path for contract file
    * @param sink -contract sink object.
   */

      public ContractParser(String dir, ContractSink sink) {
        contractSink = sink;
        directory = dir;
      }

      /**
       * Processes the Contract config file.
       */
      public final void load() {
       FileInputStream file = null;
        try {
            // The file name is appended directly, so the directory must end with a separator; for
            // example, "/data/cfg/" gives "/data/cfg/Contract.xml".
            File aFile = new File(directory + "Contract.xml");
            // A missing file is not treated as an error: nothing is read, nothing is logged and
            // the sink is never called.
            if (aFile.exists()) {
               file = new FileInputStream(aFile);
               super.readXML(file);
            }
         } catch (Exception e) {
            // Any failure while opening or parsing lands here and logs the same missing-file
            // message.
            AppLogger.e(
                  "OM.ContractXml", String.format("%s does not exist",
                                              "Contract.xml"));
         } finally {
            // Runs on every path, including when no stream was opened and file is still null.
            ConfigManager.close(file);
         }
      }

   //************************************************************************
   // Protected implementation
   //************************************************************************

    @Override
    final boolean processXml(XmlPullParser parser)
            throws XmlPullParserException {
        switch (parser.getEventType()) {
            case XmlPullParser.START_TAG:
               if (isCurrentPath(contractPath))
               {
                  //get the contract id from the "Contract" tag
                  String id = parser.getAttributeValue(null, "id");
                  String deli = parser.getAttributeValue(null, "delimiter");
                  String ver = parser.getAttributeValue(null, "version");
                  // The id is sent when at least one of the three attributes is non-empty, and
                  // they are joined with no separators added; id "C1", delimiter "-" and version
                  // "3" give "C1-3".
                  if (!StringUtils.isNullOrEmpty(id) ||
                     !StringUtils.isNullOrEmpty(deli) ||
                        !StringUtils.isNullOrEmpty(ver))
                  contractSink.setContractId(id + deli + ver);
               }
               break;

           case XmlPullParser.END_TAG:
              if(isCurrentPath(rateSelectorPath))
              // get the rate selector value from the RateSelector tag
              {
                  String val = getText();
                 // Matching is exact and case sensitive: "T" selects time, "V" selects volume, and
                 // any other value leaves the sink untouched.
                 if (val.compareTo("T") == 0)
                 {
                    contractSink.setPreferedRateSelectionType(UsageLimitType.Time);
                 }
                 else if (val.compareTo("V") == 0)
                 {
                    contractSink.setPreferedRateSelectionType
                    (UsageLimitType.Volume);
                 }
              }
              break;
           }
          return true;
        }
}
