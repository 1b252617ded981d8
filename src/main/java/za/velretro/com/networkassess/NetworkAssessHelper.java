/*
 * Sits in front of the native network-assessment helper and holds its config in one lazily created
 * instance. setConfig loads the assessment config through ConfigManager and, when it is enabled,
 * passes it to NetworkAssessJniHelper. assessNetwork logs the request, enforces the history limit
 * and then asks the same JNI helper to fill the response. Both methods read the shared config
 * field, treat a native result of 1 as success, and return -1 when they skip the native call or
 * catch an exception.
 */
package za.velretro.com.networkassess;

import com.cytaren.networkassess.NetworkAssessConfig;
import com.cytaren.networkassess.NetworkAssessJniHelper;
import com.cytaren.networkassess.NetworkAssessParams;
import com.cytaren.networkassess.NetworkAssessResponse;

import za.velretro.com.Util.App;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.config.ConfigManager;

public final class NetworkAssessHelper {
   /**
    * Created on the first getInstance call; getInstance uses no locking.
    */
   private static NetworkAssessHelper instance;
   /**
    * Starts as a fresh NetworkAssessConfig and is replaced whole by setConfig; isAssessEnabled
    * reads its enabled flag.
    */
   NetworkAssessConfig config;

   private NetworkAssessHelper() {
      config = new NetworkAssessConfig();
   }

   public static NetworkAssessHelper getInstance() {
      if (instance == null) {
         instance = new NetworkAssessHelper();
      }

      return instance;
   }

   public final int assessNetwork(NetworkAssessParams params, NetworkAssessResponse res) {
      // Stays -1 when assessment is disabled, the history is too long or an exception is caught;
      // otherwise it holds the native return value.
      int retVal = -1;

      try {
         if (!this.isAssessEnabled()) {
            AppLogger.info("OM.NetworkAssessHelper", "Network Assess Config is disabled, enabled=", this.config.enabled);
         } else {
            AppLogger.info(
               "OM.NetworkAssessHelper",
               String.format(
                  "dirConfidenceLevel=%d,whiteList=%d,blackList=%d,geocodeInfo=%d,connectionHistoryCount=%d",
                  params.dirConfidenceLevel,
                  params.whiteList,
                  params.blackList,
                  params.geocodeInfo,
                  params.clientHistory.connectionHistoryCount
               )
            );
            // A count of 90 is passed on, but 91 or more is logged and rejected without a native
            // call, so the method returns -1.
            if (params.clientHistory.connectionHistoryCount > 90) {
               AppLogger.error(
                  "OM.NetworkAssessHelper", String.format("assessNetwork Error: Maximum history data allowed is=%d ", 90)
               );
            } else {
               retVal = NetworkAssessJniHelper.getInstance().doAssessNetwork(params, res);
               if (retVal == 1) {
                  AppLogger.info(
                     "OM.NetworkAssessHelper",
                     String.format("Response Confidence Level = %d ,Score=%d, Data = %s", res.confidenceLevel, res.Score, res.data)
                  );
               } else {
                  AppLogger.error("OM.NetworkAssessHelper", "Error in AssessNetwork");
               }

               AppLogger.debug("OM.NetworkAssessHelper", "End AssessNetwork");
            }
         }
      } catch (Exception e) {
         AppLogger.error("OM.NetworkAssessHelper", "assessNetwork Exception: " + e.getMessage());
      }

      return retVal;
   }

   public final boolean isAssessEnabled() {
      // A null config counts as disabled.
      return this.config != null && this.config.enabled;
   }

   public final int setConfig() {
      int retVal = -1;

      try {
         // The old config is discarded even when the new one is disabled, so a later assessNetwork
         // sees the new flag and skips.
         this.config = ConfigManager.getInstance(App.getContext()).getNetworkAssessConfigXml().getAssessConfig();
         if (this.isAssessEnabled()) {
            retVal = NetworkAssessJniHelper.getInstance().setAssessConfig(this.config);
            if (retVal == 1) {
               AppLogger.info("OM.NetworkAssessHelper", "Successfully set NetworkAssess Config");
            } else {
               AppLogger.error("OM.NetworkAssessHelper", "Error in NetworkAssess->SetConfig");
            }
         } else {
            AppLogger.info("OM.NetworkAssessHelper", "Network Assess Config is disabled. enabled=", this.config.enabled);
         }
      } catch (Exception e) {
         AppLogger.error("OM.NetworkAssessHelper", "setConfig Exception: " + e.getMessage());
      }

      return retVal;
   }
}
