package za.velretro.com.Hotspot;

/**
 * Holds results from location provider.
 */
public final class LocationStrings
{
  /**
   * Kept as strings so callers can parse them; getFineQueryPoints reads them with
   * Float.parseFloat. Null is stored as given.
   */
  public String latitude;
  public String longitude;

  /**
   * Constructs a new LocationStrings object.
   * 
   * @param latitudeStr Latitude string
   * @param longitudeStr Longitude string
   */
  public LocationStrings(String latitudeStr, String longitudeStr)
  {
    latitude = latitudeStr;
    longitude = longitudeStr;
  }

  /**
   * Gets the latitude.
   * 
   * @return The latitude
   */
  public final String getLat()
  {
    return latitude;
  }

  /**
   * Gets the longitude.
   * 
   * @return The longitude
   */
  public final String getLng()
  {
    return longitude;
  }
}
