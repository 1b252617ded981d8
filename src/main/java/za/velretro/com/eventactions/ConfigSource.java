package za.velretro.com.eventactions;

/**
 *  Defines the possible types of configured action description files
 *  applied to the client application.
 */
public enum ConfigSource {
    /**
     * Actions from the global configuration file.
     */
    iPass,
    /**
     * Actions from the customer configuration file.
     */
    Customer,
    /**
     * Actions from the partner configuration file.
     */
    Partner
}
