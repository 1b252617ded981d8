/*
 * Delegates to the helper's SQMConnectionHelper.migrateRecord; SqmHelper.handleMigration starts it
 * on its own thread.
 */
package za.velretro.com.sqm;

/**
 * Runs the SQM record migration.
 */
final class MigrationRunnable implements Runnable {
   final SqmHelper helper;

   MigrationRunnable(SqmHelper sqmHelper){
	   this.helper = sqmHelper;
   }

   @Override
   public final void run() {
      this.helper.sqmConnectionHelper.migrateRecord();
   }
}
