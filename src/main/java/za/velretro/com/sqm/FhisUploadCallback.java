/*
 * Owns the HttpClient used to upload FHIS record files and handles its responses. On status 200 it
 * maps the response's request id back to a path in SqmFhisRecord's shared list and deletes that
 * file. Any other status is logged together with the response body when there is one.
 */
package za.velretro.com.sqm;

import java.io.File;
import java.util.List;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.http.HttpCallback;
import za.velretro.com.http.HttpClient;
import za.velretro.com.http.HttpResponse;

final class FhisUploadCallback implements HttpCallback {
   HttpClient httpClient = null;
   final FhisSqmHelper helper;

   public FhisUploadCallback(FhisSqmHelper helper, String logHeader) {
      this.helper = helper;
      this.httpClient = new HttpClient(this, logHeader);
   }

   public final HttpClient getHttpClient() {
      return this.httpClient;
   }

   @Override
   public final void httpInterfaceCallback(HttpResponse response) {
      // The status is read from the owned client, not from the response object.
      if(this.httpClient.getStatusCode() == 200) {
         String filePath = "";

         try {
            int requestID = response.getRequestId();
            List fileNameList = SqmFhisRecord.getFileNameList();
            // A request id outside the list leaves filePath as "". A File for "" does not exist,
            // so that case only logs.
            if(requestID < fileNameList.size()) {
               filePath = (String)fileNameList.get(requestID);
            }

            File file = new File(filePath);
            if(file.exists()) {
               // If the delete fails, the file stays on disk and is sent again on the next upload
               // pass.
               if(!file.delete()) {
                  String errorMsg = String.format("Unable to delete fhis sqm diag file : %s", new Object[]{file});
                  AppLogger.error(FhisSqmHelper.logTag, errorMsg);
               } else {
                  fileNameList.remove(file);
                  AppLogger.info(FhisSqmHelper.logTag, "Successfully sent  fhis SQM connection records, sent file", file);
               }
            } else {
               AppLogger.info(FhisSqmHelper.logTag, "sqm file %s does not exists ", file);
            }
         } catch (SecurityException e) {
            String msg = String.format("SecurityException %s", new Object[]{e.getMessage()});
            AppLogger.error(FhisSqmHelper.logTag, msg);
         } catch (Exception e) {
            AppLogger.error(FhisSqmHelper.logTag, e.getMessage());
         }
      } else {
         AppLogger.error(FhisSqmHelper.logTag, String.format("Failed to upload SQM fhis record: HTTP status=%d", new Object[]{Integer.valueOf(this.httpClient.getStatusCode())}));
         if(this.httpClient.getResponseData() != null) {
            AppLogger.error(FhisSqmHelper.logTag, this.httpClient.getResponseData());
         }
      }
   }

   /**
    * filePathIndex is the file's position in SqmFhisRecord's list. httpInterfaceCallback reads
    * response.getRequestId() as that position.
    */
   public final void sendHttpRequest(String url, int retryMax, String requestData, int filePathIndex) {
      this.httpClient.sendHttpRequest(url, retryMax, requestData, filePathIndex);
   }
}
