/*
 * Builds an XML activation confirmation from the attributes stored in this map and posts it as
 * text/xml to the configured activation-confirm URL. Every value is XML-escaped as it is read, and
 * a missing key gives an empty element. The build and the send both run while holding this
 * object's monitor. Hashtable's put also locks that monitor, so setAttribute calls on this record
 * wait until the request has been handed off.
 */
package za.velretro.com.sqm;

import za.velretro.com.Util.App;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.StoragePaths;
import za.velretro.com.Util.StringUtils;
import za.velretro.com.config.ConfigManager;

public final class ActivationConfirmRecord extends AttributeMap {
   @Override
   public final String getAttribute(String key) {
      // getRawAttribute turns a missing key into "", so the escape step never sees null.
      return StringUtils.XmlEscape(this.getRawAttribute(key));
   }

   public final void sendActivationConfirmRecord(ProvisioningType provisioningType) {
      synchronized(this) {
         AppLogger.info("OM.ActivationRecord", "sendHttpRequest with ActivationConfirmRecord");
         // The element order is fixed: bundleRequest (bundleClass, name, platform, version),
         // comments, companyId, guid, pin, principal (email, then a user element wrapping nai),
         // profileId, profileVersion, status. The outer "%s" format only passes the inner string
         // through unchanged.
         String confirmationData = String.format("%s", 
         		String.format("<activationConfirmation>%s%s%s%s%s%s%s%s%s</activationConfirmation>", String.format("<bundleRequest>%s%s%s%s</bundleRequest>", 
         				String.format("<bundleClass>%s</bundleClass>", this.getAttribute("bundleClass")), 
         				String.format("<name>%s</name>", this.getAttribute("name")), 
         				String.format("<platform>%s</platform>", this.getAttribute("platform")), 
         				String.format("<version>%s</version>", this.getAttribute("version"))), 
         				String.format("<comments>%s</comments>", this.getAttribute("comments")), 
         				String.format("<companyId>%s</companyId>", this.getAttribute("companyId")), 
         				String.format("<guid>%s</guid>", this.getAttribute("guid")), 
         				String.format("<pin>%s</pin>", this.getAttribute("pin")), 
         				String.format("<principal>%s<user>%s</user></principal>", 
         						String.format("<email>%s</email>", this.getAttribute("email")), 
         						String.format("<nai>%s</nai>", this.getAttribute("nai"))), 
         						String.format("<profileId>%s</profileId>", this.getAttribute("profileId")), 
         						String.format("<profileVersion>%s</profileVersion>", this.getAttribute("profileVersion")), 
         						String.format("<status>%s</status>", this.getAttribute("status"))));

         String url = ConfigManager.getInstance(App.getContext()).getActivationConfirmURL();
         // The request is built after the payload, so it is tied to this record and the app tag,
         // and it uses text/xml as its content type.
         ActivationConfirmRequest request = new ActivationConfirmRequest(this, StoragePaths.appTag);
         request.getHttpClient().setContentType("text/xml");
         request.sendHttpRequest(url, 1, confirmationData);
      }
   }
}
