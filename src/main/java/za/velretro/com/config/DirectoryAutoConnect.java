package za.velretro.com.config;

/**
 * The auto connection state of the directory.
 *
 */
public enum DirectoryAutoConnect {

   /**
    * Directory connection is enabled.
    */
   DIR_AC_ENABLED,

   /**
    * Directory connectin is disabled.
    */
   DIR_AC_DISABLED,

   /** Directory connection is not applicable.
    *
    */
   DIR_NO_AUTOCONNECT;
}
