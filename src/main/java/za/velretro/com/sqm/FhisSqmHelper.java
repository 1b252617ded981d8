/*
 * A lazily created singleton that fills one reused SqmFhisRecord from a connection's accumulator,
 * writes it through SqmDataCollector, and later uploads the stored FHIS record files. The file
 * paths live in SqmFhisRecord's static list. The constructor seeds that list from files already in
 * the app's private SQM directory, and SqmFhisRecord.getFileName adds new names to it. Uploads
 * address each file by its index in that list, and FhisUploadCallback uses the same index to
 * delete the file after HTTP 200.
 */
package za.velretro.com.sqm;

import android.content.Context;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

import za.velretro.com.Util.App;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.StringUtils;
import za.velretro.com.accumulator.Accumulator;
import za.velretro.com.config.ConfigManager;
import za.velretro.com.conn.SessionId;

public final class FhisSqmHelper {
   static String logTag = "OM.SQMFhisHelper";
   private Context context;
   /**
    * One record object is reused across calls. A key that is not set in a later call keeps its
    * value from an earlier connection.
    */
   private SqmFhisRecord record;
   FhisUploadCallback uploader;
   private static FhisSqmHelper instance = null;

   private void setRecordAttribute(String key, String value) {
      this.record.setAttribute(key, value);
   }

   public FhisSqmHelper() {
      this.record = new SqmFhisRecord();
      this.uploader = new FhisUploadCallback(this, "AcmeSQM");
      this.context = App.getContext();
      // The scan uses the context, so it must run after the context field is assigned.
      this.scanExistingFiles();
   }

   private void scanExistingFiles() {
      // Mode 0 is a private directory. The "/" child resolves to the directory itself. listFiles
      // returns null when the directory can't be listed, and the check below handles that.
      File[] listOfFiles = (new File(this.context.getDir("SQM", 0), "/")).listFiles();
      if(listOfFiles != null && listOfFiles.length != 0) {
         for(int i = 0; i < listOfFiles.length; ++i) {
            String filename = listOfFiles[i].toString();
            // Full paths are compared, which matches the form getFileName stores. For example,
            // "x-s-12-sqm_fhis.xml" is added, while "x-s-12-sqm_fhis.xml.txt" and paths already
            // listed are skipped.
            if(!SqmFhisRecord.fileListContains(filename) && filename.contains("-sqm_fhis.xml") && !filename.contains("-sqm_fhis.xml.txt")) {
               SqmFhisRecord.addFile(filename);
            }
         }
      }

   }

   /**
    * The instance is created on the first call; later calls return the same object.
    */
   public static FhisSqmHelper getInstance() {
      if(instance == null) {
         instance = new FhisSqmHelper();
      }
      return instance;
   }

   public final void createFhisRecord(Accumulator sqmData) {
      // If the record or sqmData is null, no attributes are set, but the record is still typed
      // "diag" and written with whatever attributes it already holds.
      if(this.record != null && sqmData != null) {
         this.setRecordAttribute("extAttr1", sqmData.getValue("clientId"));
         this.setRecordAttribute("extAttr2", SessionId.getCurrentSessionId());
         this.setRecordAttribute("connectionTime", sqmData.getValue("ConnectionStartTime"));
         Accumulator accNetwork = sqmData.getAccumulator("NetworkInfo");
         if(accNetwork != null) {
            this.setRecordAttribute("ssid", accNetwork.getValue("ssid"));
         }

         // Captive-portal login details are copied only when AmIOnTrace exists and the whole
         // Authentication, FHIS, FhisLoginInfo chain is present.
         if(sqmData.getAccumulator("AmIOnTrace") != null) {
            Accumulator accAuthentication = sqmData.getAccumulator("Authentication");
            if(accAuthentication != null) {
               Accumulator accFHIS = accAuthentication.getAccumulator("FHIS");
               if(accFHIS != null) {
                  Accumulator accFhisLoginInfo = accFHIS.getAccumulator("FhisLoginInfo");
                  if(accFhisLoginInfo != null) {
                     // The same error code is stored under extAttr3 and under SqmFhisErrorCode.
                     // Only extAttr3 appears in the formatted record.
                     this.setRecordAttribute("extAttr3", accFhisLoginInfo.getValue("sqmFhisErrorCode"));
                     this.setRecordAttribute("htmlPageSource", accFhisLoginInfo.getValue("CaptivePageSource"));
                     this.setRecordAttribute("captivePageURL", accFhisLoginInfo.getValue("captivePageUrl"));
                     this.setRecordAttribute("actionId", accFhisLoginInfo.getValue("actionId"));
                     this.setRecordAttribute("selectedTag", accFhisLoginInfo.getValue("selectedTag"));
                     this.setRecordAttribute("loginURL", accFhisLoginInfo.getValue("loginUrl"));
                     this.setRecordAttribute("loginURLParams", accFhisLoginInfo.getValue("loginUrlParams"));
                     this.setRecordAttribute("bssid", accFhisLoginInfo.getValue("bssid"));
                     this.setRecordAttribute("regexMatch", accFhisLoginInfo.getValue("regexMatch"));
                     this.setRecordAttribute("SqmFhisErrorCode", accFhisLoginInfo.getValue("sqmFhisErrorCode"));
                  }
               }
            }
         }
      }

      SqmDataCollector sqmDataCollector = SqmDataCollector.getInstance(this.context);
      this.record.setRecType("diag");
      sqmDataCollector.WriteSQMRecord(this.record);
   }

   /**
    * Each listed file is read whole and sent, with its list position used as the request id that
    * FhisUploadCallback maps back to the path.
    */
   public final void sendFhisRecords() {
      List fileNameList = SqmFhisRecord.getFileNameList();
      if(fileNameList != null && !fileNameList.isEmpty()) {
         for(int index = 0; index < fileNameList.size(); ++index) {
            String filename = (String)fileNameList.get(index);
            File file = new File(filename);
            if(file.exists()) {
               // The capacity is the file length plus 100 and serves only as an initial size hint.
               StringBuffer buffer = new StringBuffer((int)file.length() + 100);
               FileReader reader = null;

               try {
                  reader = new FileReader(file);
                  char[] buf = new char[1024];

                  // The file is read in 1024-char chunks until read returns -1 at end of file.
                  for(int len = 0; (len = reader.read(buf)) > 0; buffer.append(buf, 0, len)) {
                     ;
                  }

                  String url = ConfigManager.getInstance(this.context).getSqmFhisUrl();
                  // When no URL is configured, the file is read but not sent, and it stays in the
                  // list for a later call.
                  if(!StringUtils.isNullOrEmpty(url)) {
                     AppLogger.debug(logTag, "Sending Fhis record");
                     this.uploader.getHttpClient().setContentType("text/xml");
                     this.uploader.sendHttpRequest(url, 1, buffer.toString(), index);
                  }
               } catch (Exception e) {
                  String msg = String.format("sendSQMRecords: fhis sqm buffer creation failed %s", new Object[]{e.getMessage()});
                  AppLogger.error(logTag, msg);
               } finally {
                  if(reader != null) {
                     try {
                        reader.close();
                     } catch (IOException e) {
                        AppLogger.error(logTag, new Object[]{"IOException: ", e.getMessage()});
                     }
                  }

               }
            } else {
               // A path whose file is gone is removed from the shared list, so it is never
               // retried.
               try {
                  // Later entries shift down one place: the next one is at this index now.
                  fileNameList.remove(filename);
                  --index;
               } catch (Exception e) {
                  AppLogger.info(logTag, e.getMessage());
               }
            }
         }
      }

   }
}
