package za.velretro.com.Hotspot;

/**
 * Status of the initialization detection of location service capabilities such as connectivity etc.
 */
public enum QueryState
{
  /**
   * Values describe why a query cannot run yet, or that it can.
   */
  LOCATION_SERVICES_DISABLED, //!< LOCATION_SERVICES_DISABLED
  OFFLINE_DATABASE_NOT_PRESENT, //!< OFFLINE_DATABASE_NOT_PRESENT
  READY_FOR_QUERY //!< READY_FOR_QUERY
}
