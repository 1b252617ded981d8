/*
 * Reads only the identifying attributes of a network directory file's root element. processXml
 * copies id, version, delimiter and geoRegion from the NetworkDirectory start tag and then returns
 * false, so reading stops there without visiting the rest of the document. isValid reports whether
 * the id, the version and the file name were all obtained.
 */
package za.velretro.com.config;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parse the network directory file managed by network directroy management
 * feature.
 */

public final class NetworkDirectoryParser extends XmlConfigReader
{

  //************************************************************************
  // Private data
  //************************************************************************


  // xml tags

  private final String directoryTag   = "NetworkDirectory";
  private final String idAttribute    = "id";
  private final String versionAttribute  = "version";
  private final String geoRegionAttribute  = "geoRegion";
  private final String delimiterAttribute = "delimiter";

  private final String[] directoryPath = new String[] { directoryTag };



  /**
   * The file name is only stored here and reported back; this class does not open the file.
   */
  private String fileName;
  private String id;
  private String version;
  private String geoRegion;
  private String delimiter;

  //************************************************************************
  // Public implementation
  //************************************************************************


  public NetworkDirectoryParser( String fileName )
  {
    this.fileName = fileName;
  }


  public final String getFileName()
  {
    return fileName;
  }


  public final String getId()
  {
    return id;
  }

  public final String getVersion()
  {
    return version;
  }

  @Override
  public final boolean isValid()
  {
    // Attributes missing from the root tag come back null from getAttributeValue, so this is false
    // for a root without id or version, and also when no document has been read.
    return ( id != null &&
             version != null &&
             fileName != null);
  }

  //**************************************************************************
  // Protected implementation
  //**************************************************************************


  @Override
  protected final boolean processXml( XmlPullParser parser )
      throws XmlPullParserException
  {
    boolean shouldContinue = true;

    switch( parser.getEventType() ) {

      case XmlPullParser.START_TAG:
        // The directory path has a single element, so this matches the first start tag when that
        // tag is NetworkDirectory.
        if( isCurrentPath( directoryPath )) {
          id = parser.getAttributeValue( null, idAttribute );
          version = parser.getAttributeValue( null, versionAttribute );
          delimiter = parser.getAttributeValue( null, delimiterAttribute );
          geoRegion = parser.getAttributeValue( null, geoRegionAttribute );
          shouldContinue = false;

        }

        break;
    }
    return shouldContinue;
  }
}
