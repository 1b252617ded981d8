/*
 * An FHIS diagnostic record formatted as <sqmList><diag> XML. extAttr1 to extAttr3 become plain
 * elements, and the captive-portal details go into a compressed, Base64-encoded JSON payload. A
 * static list shared by all instances tracks the file paths for these records. Each name is built
 * from the ssid, the session id in extAttr2 and the current time in seconds. FhisSqmHelper and
 * FhisUploadCallback read and change that same list.
 */
package za.velretro.com.sqm;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.ZipUtil;

public final class SqmFhisRecord extends AttributeMap implements SqmRecord {
   private static String logTag = "OM.SQMFhisRecord";
   /**
    * getFileNameList hands out this same list object, so changes made by the helper or the
    * callback are seen everywhere.
    */
   public static List fileNames = new ArrayList();

   private String buildPayload() {
      JSONObject json = new JSONObject();
      try {
         json.put("captivePageURL", this.getAttribute("captivePageURL"));
         // htmlPageSource alone is stored unescaped; every other field carries XML escaping inside
         // the JSON.
         json.put("htmlPageSource", this.getRawAttribute("htmlPageSource"));
         json.put("actionId", this.getAttribute("actionId"));
         json.put("selectedTag", this.getAttribute("selectedTag"));
         json.put("loginURL", this.getAttribute("loginURL"));
         json.put("loginURLParams", this.getAttribute("loginURLParams"));
         json.put("ssid", this.getAttribute("ssid"));
         json.put("bssid", this.getAttribute("bssid"));
         json.put("regexMatch", this.getAttribute("regexMatch"));
      } catch (JSONException je) {
         AppLogger.error(logTag, je.getMessage());
      }
      byte zippedContent[] = ZipUtil.compress(json.toString());
      // NO_WRAP keeps the Base64 text on one line inside the payload element.
      String payLoad = Base64.encodeToString(zippedContent, Base64.NO_WRAP);
      return payLoad;
   }

   public final String formatFhisRecordFields() {
      StringBuffer recsb = new StringBuffer(1024);
      this.addAttribute(recsb, "extAttr1");
      this.addAttribute(recsb, "extAttr2");
      this.addAttribute(recsb, "extAttr3");
      // The result looks like "<sqmList><diag><extAttr1>c</extAttr1>\n...<payload
      // payloadType=\"fhis\" version=\"1\"> B64 </payload></diag></sqmList>", with a space on each
      // side of the Base64 text.
      return String.format("<sqmList><diag>%s</diag></sqmList>", new Object[]{recsb + String.format("<payload payloadType=\"%s\" version=\"%d\"> %s </payload>", new Object[]{"fhis", Integer.valueOf(1), this.buildPayload()})});
   }

   private String recType;

   public void setRecType(String recType) {
      this.recType = recType;
   }

   @Override
   public String getRecType() {
      return this.recType;
   }

   @Override
   public final String getAtrributeValue(String key) {
      // Unlike getRawAttribute, this returns the stored value unescaped and gives null for a
      // missing key.
      return (String)this.get(key);
   }

   @Override
   public final boolean containsAttribute(String key) {
      return this.containsKey(key);
   }

   @Override
   public boolean appendFile() {
      return false;
   }

   @Override
   public final SqmResultCode setAttribute(String key, String value) {
      SqmResultCode result = SqmResultCode.ERR_SUCCESS;
      if(key != null && key.length() != 0) {
         if(value == null) {
            value = "";
         }

         super.put(key, value);
      } else {
         result = SqmResultCode.ERR_FAIL_INVALID_INPUT_PARAMS;
      }

      return result;
   }

   @Override
   public final String getSQMLogFileName(Context context) {
      return this.getFileName(context);
   }

   @Override
   public String getFormattedRecord(Context context) {
      return this.formatFhisRecordFields();
   }

   @Override
   public String getSubRecType() {
      return null;
   }

   @Override
   public final String getFileName(Context context) {
      // For example, ssid "Cafe", extAttr2 "S1" and 1234 seconds give "Cafe-S1-1234-sqm_fhis.xml"
      // in the SQM directory. A repeat call within the same second returns the same path without
      // listing it twice.
      long currenttime = System.currentTimeMillis() / 1000L;
      String fileName = this.getAttribute("ssid") + "-" + this.getAttribute("extAttr2") + "-" + currenttime + "-sqm_fhis.xml";
      // The index equals the list size, so the add appends to the end.
      int index = fileNames.size();
      File file = new File(context.getDir("SQM", 0), fileName);
      if(fileNames != null && !fileNames.contains(file.toString())) {
         fileNames.add(index, file.toString());
      }

      return file.toString();
   }

   public static boolean fileListContains(String fileName) {
      return fileNames.contains(fileName);
   }

   public static void addFile(String filename) {
      if(fileNames != null && filename != null && !fileNames.contains(filename)) {
         fileNames.add(filename);
      }

   }

   public static List getFileNameList() {
      return fileNames;
   }

   protected final void addAttribute(StringBuffer recsb, String tag) {
      String attrval = this.getAttribute(tag);
      // getAttribute never returns null, so only an empty value is skipped, and no element is
      // written for it.
      if(attrval != null && attrval.length() > 0) {
         recsb.append(String.format("<%s>%s</%s>\n", new Object[]{tag, attrval, tag}));
      }

   }
}
