package za.velretro.com.config;

/**
 * Feature item defined in directory configuration file.
 */

final class FeatureToggle
{
   //************************************************************************
   // Private data
   //************************************************************************

   final DirectoryConfig owner;

   // Name of this feature item:
   private String name;

   // true if this item's display is enabled.
   private boolean displayEnabled;

   // true if this item is enabled.
   private boolean enabled;

   //************************************************************************
   // Public implementation
   //************************************************************************

   public FeatureToggle( DirectoryConfig owner,
                         String name,
                         boolean displayEnabled,
                         boolean enabled )
   {
      // The name and owner are stored but have no accessor here. Only the two flags can be read
      // back.
      this.owner = owner;
      this.name = name;
      this.displayEnabled = displayEnabled;
      this.enabled = enabled;
   }


   public final boolean isDisplayEnabled()
   {
      return displayEnabled;
   }

   public final boolean isEnabled()
   {
      return enabled;
   }
}
