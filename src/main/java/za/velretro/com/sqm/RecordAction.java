/*
 * Passed to record tasks to choose between creating a record and uploading.
 */
package za.velretro.com.sqm;

enum RecordAction {
   CREATE,
   UPLOAD
}
