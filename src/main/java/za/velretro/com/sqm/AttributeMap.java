/*
 * A Hashtable of string attributes whose readers never return null: a missing key reads as an
 * empty string, and getAttribute also XML-escapes the value.
 */
package za.velretro.com.sqm;

import java.util.Hashtable;

import za.velretro.com.Util.StringUtils;

public class AttributeMap extends Hashtable {
   public String getAttribute(String tag) {
      String attrval = this.getRawAttribute(tag);
      attrval = StringUtils.XmlEscape(attrval);
      return attrval;
   }

   public String getRawAttribute(String tag) {
      // This cast assumes that only strings were stored; setAttribute only ever stores strings.
      String attrval = (String)super.get(tag);
      if(attrval == null) {
         attrval = "";
      }

      return attrval;
   }

   /**
    * A null or empty key is rejected with ERR_FAIL_INVALID_INPUT_PARAMS. A null value is stored as
    * "", because Hashtable does not accept null values.
    */
   public SqmResultCode setAttribute(String key, String value) {
      SqmResultCode retVal = SqmResultCode.ERR_SUCCESS;
      if(key != null && key.length() != 0) {
         if(value == null) {
            value = "";
         }

         super.put(key, value);
      } else {
         retVal = SqmResultCode.ERR_FAIL_INVALID_INPUT_PARAMS;
      }

      return retVal;
   }
}
