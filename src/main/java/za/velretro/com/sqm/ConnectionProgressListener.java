/*
 * Turns each connection progress event into SQM record work running on background tasks. For WIFI,
 * failed, walled, disconnected and connected states each start a WifiRecordTask. On FHIS hotspots
 * they also send a success or failure analytics event and queue an FhisRecordTask. For MDS, only
 * CONNECTED acts, and it resets the traffic counters. The helper's recordStarted flag carries
 * state between events. A start record on CONNECTED_WALLED or CONNECTED sets it, a handled failure
 * clears it, and while it is set a later CONNECTED creates no second start record. Exceptions
 * inside the handler are logged and swallowed, so one bad event does not stop the ones after it.
 */
package za.velretro.com.sqm;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.accumulator.Accumulator;
import za.velretro.com.analytics.Analytics;
import za.velretro.com.broadcast.TrafficCounter;
import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.config.ConfigManager;
import za.velretro.com.events.OMConnectionProgressEvent;
import za.velretro.com.events.OMEvent;
import za.velretro.com.policy.CMPolicyManager;
import za.velretro.com.state.ConnectionOrigin;
import za.velretro.com.state.ConnectionState;
import za.velretro.com.state.HotspotProvider;
import za.velretro.com.state.NetworkType;

final class ConnectionProgressListener extends EventReceiver {
   /**
    * Gives access to the context, the connection counters and the recordStarted flag that this
    * listener shares with SqmHelper.
    */
   final SqmHelper helper;

   private ConnectionProgressListener(SqmHelper helper) {
      this.helper = helper;
   }

   /**
    * The marker byte is ignored; the constructor only passes the helper on.
    */
   ConnectionProgressListener(SqmHelper helper, byte marker) {
      this(helper);
   }

   public final void onEvent(OMConnectionProgressEvent event) {
      try {
         ConnectionState state = event.getStatus();
         NetworkType type = event.getNetworkType();
         ConnectionOrigin connectionMode = event.getConnectionMode();
         Accumulator sqmData = event.getAccumulator();
         // A null network type throws here, and the outer catch only logs it, so the event is
         // dropped.
         if(type.equals(NetworkType.WIFI)) {
            // The cast assumes that a WIFI event always carries a WiFiNetwork.
            WiFiNetwork network = (WiFiNetwork)event.getNetwork();
            switch(state) {
               // ASSOCIATION_FAILED has no body of its own and falls through to the shared failure
               // handling below.
               case ASSOCIATION_FAILED: 
            	   
               case LOGIN_FAILED: 
               case IP_CONFIG_FAILED: 
               case CERTIFICATE_EXPIRED: 
               case AMION_FAILED:
                  // A failure on a connection that the OS started is ignored unless the state is
                  // LOGIN_FAILED. For example, IP_CONFIG_FAILED with OS_CONN only logs, while
                  // LOGIN_FAILED with OS_CONN creates the records.
                  if(connectionMode != ConnectionOrigin.OS_CONN || state == ConnectionState.LOGIN_FAILED) {
                     AppLogger.info(SqmHelper.logTag, "creating SQM record for state: ", state.toString());
                     (new WifiRecordTask(this.helper, true, 0, false, sqmData, network)).start();
                     // The flag is cleared so that the next CONNECTED event creates a fresh start
                     // record.
                     this.helper.recordStarted = false;
                     if(network.getAccessType().equals(HotspotProvider.FHIS)) {
                        String ssid = "";
                        String errorCode = "";

                        try {
                           // The profile lookup sits inside the try block, so a config error is
                           // only logged, and the FhisRecordTask below still starts.
                           String profileId = ConfigManager.getInstance(this.helper.context).getProfileID();
                           if(sqmData != null) {
                              Accumulator accNetwork = sqmData.getAccumulator("NetworkInfo");
                              if(accNetwork != null) {
                                 ssid = accNetwork.getValue("ssid");
                              }

                              // The error code is read only when an AmIOnTrace accumulator exists
                              // and the full Authentication, FHIS, FhisLoginInfo path is present.
                              // Otherwise errorCode stays "" and the event below counts as a
                              // failure.
                              if(sqmData.getAccumulator("AmIOnTrace") != null) {
                                 Accumulator accAuthentication = sqmData.getAccumulator("Authentication");
                                 if(accAuthentication != null) {
                                    Accumulator accFHIS = accAuthentication.getAccumulator("FHIS");
                                    if(accFHIS != null) {
                                       Accumulator accFhisLoginInfo = accFHIS.getAccumulator("FhisLoginInfo");
                                       if(accFhisLoginInfo != null) {
                                          errorCode = accFhisLoginInfo.getValue("sqmFhisErrorCode");
                                       }
                                    }
                                 }
                              }

                              // Only the code 22000 counts as success. For example, profile "p1"
                              // and ssid "net" give the label "Fhis_success_p1_net". No event is
                              // sent only when getValue returned null.
                              if(errorCode != null) {
                                 if(errorCode.equals(String.valueOf(22000))) {
                                    Analytics.sendEvent("connection", "FHIS", "Fhis_success_" + profileId + "_" + ssid, 1L);
                                 } else {
                                    Analytics.sendEvent("connection", "FHIS", "Fhis_failure_" + profileId + "_" + ssid, 1L);
                                 }
                              }
                           }
                        } catch (Exception ex) {
                           AppLogger.info(SqmHelper.logTag, ex.getMessage());
                        }

                        (new FhisRecordTask(this.helper, RecordAction.CREATE, sqmData)).start();
                     }

                     // This flag is one-shot: after one false-positive record task starts, the
                     // network's flag is cleared.
                     if(network.getSendFalsePositiveRecord()) {
                        (new FalsePositiveRecordTask(this.helper, RecordAction.CREATE, sqmData)).start();
                        network.setSendFalsePositiveRecord(false);
                     }
                  } else {
                     AppLogger.info(SqmHelper.logTag, "Not creating SQM Records for " + state.toString() + " since connection mode is " + connectionMode.toString());
                  }
                  break;
               case CONNECTED_WALLED: 
                  // When extras are present they must be a Boolean, and only true starts a record
                  // task. When extras are absent, directory networks and OS-started connections
                  // get no record. In this branch only the absent-extras path sets recordStarted.
                  if(event.getExtras() != null) {
                     if(((Boolean)event.getExtras()).booleanValue()) {
                        (new WifiRecordTask(this.helper, false, -1500, false, sqmData, network)).start();
                     }
                  } else if(!network.isDirectoryNetwork() && connectionMode != ConnectionOrigin.OS_CONN) {
                     (new WifiRecordTask(this.helper, true, 0, false, sqmData, network)).start();
                     // Once this start record is marked, a later CONNECTED event for the same
                     // session makes no duplicate.
                     this.helper.recordStarted = true;
                  }
                  break;
               case DISCONNECTED: 
                  AppLogger.info(SqmHelper.logTag, "creating SQM record for state: ", state.toString());
                  // The termination reason is 5 when the Wi-Fi session limit reports that the
                  // session ended, and 1 otherwise. recordStarted is not cleared on this path.
                  int sessionTerminationReason = CMPolicyManager.getInstance().getWIFISessionLimit().isSessionEnded()?5:1;
                  (new WifiRecordTask(this.helper, false, sessionTerminationReason, false, sqmData, network)).start();
                  // These are the same FHIS analytics and FHIS record steps as in the failure
                  // branch.
                  if(network.getAccessType().equals(HotspotProvider.FHIS)) {
                     String ssid = "";
                     String errorCode = "";

                     try {
                        String profileId = ConfigManager.getInstance(this.helper.context).getProfileID();
                        if(sqmData != null) {
                           Accumulator accNetwork = sqmData.getAccumulator("NetworkInfo");
                           if(accNetwork != null) {
                              ssid = accNetwork.getValue("ssid");
                           }

                           if(sqmData.getAccumulator("AmIOnTrace") != null) {
                              Accumulator accAuthentication = sqmData.getAccumulator("Authentication");
                              if(accAuthentication != null) {
                                 Accumulator accFHIS = accAuthentication.getAccumulator("FHIS");
                                 if(accFHIS != null) {
                                    Accumulator accFhisLoginInfo = accFHIS.getAccumulator("FhisLoginInfo");
                                    if(accFhisLoginInfo != null) {
                                       errorCode = accFhisLoginInfo.getValue("sqmFhisErrorCode");
                                    }
                                 }
                              }
                           }

                           if(errorCode != null) {
                              if(errorCode.equals(String.valueOf(22000))) {
                                 Analytics.sendEvent("connection", "FHIS", "Fhis_success_" + profileId + "_" + ssid, 1L);
                              } else {
                                 Analytics.sendEvent("connection", "FHIS", "Fhis_failure_" + profileId + "_" + ssid, 1L);
                              }
                           }
                        }
                     } catch (Exception ex) {
                        AppLogger.info(SqmHelper.logTag, ex.getMessage());
                     }

                     (new FhisRecordTask(this.helper, RecordAction.CREATE, sqmData)).start();
                  }
                  break;
               case CONNECTED:
                  // The walled path or an earlier CONNECTED event has already made the start
                  // record, so nothing is done here.
                  if(this.helper.recordStarted) {
                     AppLogger.info(SqmHelper.logTag, "Start record has already been created, create Stop record next");
                  } else {
                     AppLogger.info(SqmHelper.logTag, "creating SQM record for state: ", state.toString());
                     String name = "";
                     // sqmData is not null-checked here. A null accumulator throws into the outer
                     // catch, which skips the counter reset and all the tasks below.
                     Accumulator networkInfo = sqmData.getAccumulator("NetworkInfo");
                     if(networkInfo != null) {
                        name = networkInfo.getValue("ssid");
                     }

                     // Wi-Fi counters are reset under the SSID name, which is empty when there is
                     // no NetworkInfo, before the start record is created.
                     this.helper.sqmConnectionHelper.resetWifiCounters(name);
                     this.helper.recordStarted = true;
                     (new WifiRecordTask(this.helper, true, 0, true, sqmData, network)).start();
                     // After this FHIS-only block, FHIS and false-positive uploads are queued for
                     // every Wi-Fi connection that reaches this branch, whether or not it is FHIS.
                     if(network.getAccessType().equals(HotspotProvider.FHIS)) {
                        String ssid = "";
                        String errorCode = "";

                        try {
                           String profileId = ConfigManager.getInstance(this.helper.context).getProfileID();
                           if(sqmData != null) {
                              Accumulator accNetwork = sqmData.getAccumulator("NetworkInfo");
                              if(accNetwork != null) {
                                 ssid = accNetwork.getValue("ssid");
                              }

                              if(sqmData.getAccumulator("AmIOnTrace") != null) {
                                 Accumulator accAuthentication = sqmData.getAccumulator("Authentication");
                                 if(accAuthentication != null) {
                                    Accumulator accFHIS = accAuthentication.getAccumulator("FHIS");
                                    if(accFHIS != null) {
                                       Accumulator accFhisLoginInfo = accFHIS.getAccumulator("FhisLoginInfo");
                                       if(accFhisLoginInfo != null) {
                                          errorCode = accFhisLoginInfo.getValue("sqmFhisErrorCode");
                                       }
                                    }
                                 }
                              }

                              if(errorCode != null) {
                                 if(errorCode.equals(String.valueOf(22000))) {
                                    Analytics.sendEvent("connection", "FHIS", "Fhis_success_" + profileId + "_" + ssid, 1L);
                                 } else {
                                    Analytics.sendEvent("connection", "FHIS", "Fhis_failure_" + profileId + "_" + ssid, 1L);
                                 }
                              }
                           }
                        } catch (Exception ex) {
                           AppLogger.info(SqmHelper.logTag, ex.getMessage());
                        }

                        (new FhisRecordTask(this.helper, RecordAction.CREATE, sqmData)).start();
                     }

                     (new FhisRecordTask(this.helper, RecordAction.UPLOAD, sqmData)).start();
                     (new FalsePositiveRecordTask(this.helper, RecordAction.UPLOAD, sqmData)).start();
                  }
            }
         } else if(type.equals(NetworkType.MDS)) {
            // For MDS every state except CONNECTED is ignored. The empty default case makes the
            // fall-through from CONNECTED harmless.
            switch(state) {
               case CONNECTED:
                  this.helper.sqmConnectionHelper.resetMdsCounters(TrafficCounter.mdsLabel);
               default:
            }
         }
      } catch (Exception e) {
         // The error is logged and not rethrown, so the event bus keeps delivering later events.
         AppLogger.error(SqmHelper.logTag, e);
      }

   }

   @Override
   public final void onEvent(OMEvent event) {
      // The cast is outside the typed overload's try block, so an event of another type throws to
      // the caller.
      this.onEvent((OMConnectionProgressEvent)event);
   }
}
