package za.velretro.com.config;

import android.content.Context;
import android.content.SharedPreferences;

public final class DsPreferences
{
   //************************************************************************
   // Private data
   //************************************************************************

   // preferences
   private SharedPreferences      preferences;

   /**
    * A process-wide singleton. The first caller's Context is the one that opens the preferences.
    */
   private static DsPreferences instance = null;

   //************************************************************************
   // Private implementation
   //************************************************************************

   private DsPreferences( Context context )
   {
         preferences = context.getSharedPreferences( "DsPref", 
                                                Context.MODE_PRIVATE );
   } // preferences

   //************************************************************************
   // Public implementation
   //************************************************************************

   public static synchronized DsPreferences getInstance( Context context )
   {
      // The getInstance method is synchronized, so two threads cannot each create an instance.
      if( instance == null ) {
         instance = new DsPreferences( context );
      }

      return instance;

   }



   /**
    * True if the first Ds connection has not been made yet,
    * false, otherwise.
    */

   public final boolean isDsFirstConnection()
   {
      // Defaults to true, so a fresh install counts as a first connection until
      // setFirstConnectionDone is called.
      return ( preferences.getBoolean( "first_connection", true ));
   }


   /**
    * True if devicescape network is registered
    * false, otherwise.
    */

   public final boolean isDsRegistered()
   {
      return ( preferences.getBoolean( "devicescape_registered", false ));
   }

   /**
    * Set devicescape network registered
    */

   public final void setDsRegistered(boolean isDsRegistered )
   {
      SharedPreferences.Editor editor = preferences.edit();
      editor.putBoolean(  "devicescape_registered", isDsRegistered );
      // The commit call writes synchronously, so this blocks the calling thread until the change
      // is stored.
      editor.commit();
   }


   /**
    * Set devicescape first connection has been made
    */

   public final void setFirstConnectionDone()
   {
      SharedPreferences.Editor editor = preferences.edit();
      editor.putBoolean(  "first_connection", false );
      editor.commit();
   }

}
