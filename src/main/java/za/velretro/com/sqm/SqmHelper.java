/*
 * A process-wide singleton that ties SQM record work to connection events. initReceiver subscribes
 * one ConnectionProgressListener, and handleMigration runs record migration on a background
 * thread. The listener reads and writes this object's package-private context, sqmConnectionHelper
 * and recordStarted fields.
 */
package za.velretro.com.sqm;

import android.content.Context;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.SafeThread;
import za.velretro.com.bus.EventCenter;
import za.velretro.com.events.OMConnectionProgressEvent;
import za.velretro.com.service.ServiceLocator;

/**
 * Observes connection progress events for WIFI and MDS and creates the
 * matching SQM records.
 */

public final class SqmHelper {
   
   /**
    * log tag
    */
   static String logTag = "OM.SQMHelper";
   Context context;
   
   /**
    * sqm helper instance.
    */
   private static SqmHelper instance = null;
   SQMConnectionHelper sqmConnectionHelper = null;
   /**
    * This is true after a start record has been queued. ConnectionProgressListener sets it, clears
    * it and checks it to avoid duplicate start records.
    */
   boolean recordStarted = false;

   /**
    * This guard makes repeated initReceiver calls log an error instead of subscribing a second
    * listener.
    */
   private boolean receiverRegistered = false;

   private SqmHelper(Context context) {
	   this.context = context;
	   
      sqmConnectionHelper = ServiceLocator.getSQMConnectionHelper();
   }
   
   /**
	* returns sqm instance, creates new if required
	*/
   public static SqmHelper getInstance(Context context) {
	   // Only the first call's context is kept; contexts passed in later calls are ignored.
	   if(instance == null)
		   instance = new SqmHelper(context); 
	   return instance;
   }

   public final void handleMigration() {
      
     // Only a failure to start the thread is caught here. Errors thrown inside migrateRecord
     // happen on the new thread.
     try {
         (new SafeThread(new MigrationRunnable(this), "OM.SQMMigration")).start();
     } catch (Exception e) {
        AppLogger.error(logTag, e.getMessage());
     }
      
   }

  /**
    * Setup connection progress listeners
    */
   public final void initReceiver() {
      if(!receiverRegistered) {
         EventCenter.getInstance().subscribe(OMConnectionProgressEvent.class, new ConnectionProgressListener(this, (byte)0));
         receiverRegistered = true;
      } else {
         AppLogger.error(logTag, "Receiver is already registered");
      }

   }
}
