/*
 * Runs profile provisioning and periodic profile updates as a single shared instance. A
 * ConnectivityStateTracker holds the current UpdateState, and the entry points read it to decide
 * whether work may start. Activation, update, wizard-data and bundle paths all end up parsing an
 * update response or a bundle. When a download completes, the configuration is unpacked into the
 * update area, an optional registration step runs on its own thread, and the data is swapped in
 * through copyFilesToCustom. Each stage is broadcast as an OMProvisionEvent, and the last intent
 * and result are kept for getLastProvisionStatus. Failed queued updates retry with a backoff of 2,
 * 4, then 8 hours.
 */
package za.velretro.com.Update;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import za.velretro.com.R;
import za.velretro.com.Util.App;
import za.velretro.com.Util.AppFile;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.NaiStringBuilder;
import za.velretro.com.Util.OmConfigMigrator;
import za.velretro.com.Util.SafeThread;
import za.velretro.com.Util.StoragePaths;
import za.velretro.com.Util.StringUtils;
import za.velretro.com.Util.ZipUtil;
import za.velretro.com.blacklist.BlacklistNetworkHelper;
import za.velretro.com.blacklist.RecordStore;
import za.velretro.com.bus.EventCenter;
import za.velretro.com.cert.CertManager;
import za.velretro.com.conn.mds.MdsUtil;
import za.velretro.com.conn.wlan.WifiUtil;
import za.velretro.com.config.ActivationData;
import za.velretro.com.config.ApplicationPrefs;
import za.velretro.com.config.ConfigManager;
import za.velretro.com.config.ConfigOrigin;
import za.velretro.com.config.ProfileParser;
import za.velretro.com.config.ProfileScope;
import za.velretro.com.config.SettingsManager;
import za.velretro.com.config.UpdateResponseXml;
import za.velretro.com.dispatch.EventManager;
import za.velretro.com.dispatch.LoginEvent2;
import za.velretro.com.events.OMConnectivityEvent;
import za.velretro.com.events.OMLocationEvent;
import za.velretro.com.events.OMLocationRequestEvent;
import za.velretro.com.events.OMProvisionEvent;
import za.velretro.com.events.OMScreenEvent;
import za.velretro.com.service.ServiceLocator;
import za.velretro.com.sqm.ActivationConfirmRecord;
import za.velretro.com.sqm.ProvisioningType;

/**
 * Only one instance exists, built lazily by getInstance. doProvision, activate, checkForUpdate,
 * doUpdate, doUpdateImmediate, awaitAccurisRegistration and loadActivationData hold this
 * instance's monitor while they read and change stateMachine.state. loadFromBundle and
 * onDownloadStatusNotify do not take that monitor.
 */
public final class ProvisionManager implements ProvisionApi {

   /**
    * Set from the loaded configuration in loadFromBundle, onDownloadStatusNotify and
    * retryPendingRegistration. It is read back through accurisGetServiceName; productUrl below
    * follows the same pattern through accurisGetProductUrl.
    */
   private static String serviceName;
   private static String productUrl;
   private static ProvisionManager
           instance;
   /**
    * Credentials passed to doProvision. When non-null, copyFilesToCustom applies them to the
    * update configuration before the swap. checkForUpdate nulls it, so an update session never
    * reapplies credentials from an earlier provisioning call.
    */
   private ConnectionCredentials provisionHandler;
   /**
    * Taken from doProvision's restart argument and cleared by checkForUpdate.
    * onDownloadStatusNotify restarts the engine only when this is set and the result is SUCCESS.
    */
   private boolean restartOnSuccess;
   ActivationData activationData;
   /**
    * True for sessions started by checkForUpdate and false for doProvision. While true,
    * sendActivationRecord sends nothing, finishActivation leaves the stored PIN alone, and an
    * empty resource list is reported as PROFILE_UP_TO_DATE.
    */
   boolean updateMode;
   /**
    * Set to true just before the registration thread starts. awaitAccurisRegistration waits on
    * lock while this stays true, so whatever ends registration must clear it and notify lock, or
    * the waiting caller never returns.
    */
   boolean accurisRegistering;
   /**
    * Records which path started provisioning: Code, API, Wizard or Accuris. It is passed to
    * sendActivationConfirmRecord when the activation record goes out.
    */
   ProvisioningType provisionSource;
   private final static String TAG = "OM.ProvisionManager";
   private LocationReceiver locationListener = new LocationReceiver(this, (byte) 0);
   /**
    * The constructor posts message 2 to this handler with a 300000 ms (5 minute) delay.
    */
   PeriodicUpdateHandler retryHandler = new PeriodicUpdateHandler(this, (byte) 0);
   private SafeThread downloadThread = null;
   private SafeThread accurisThread = null;
   private SafeThread retryRegThread = null;
   /**
    * Backoff interval for pending updates, in hours. It is reset to 1 when an update session
    * starts from IDLE, and doubled by increaseRetryDelay up to a cap of 8.
    */
   private int retryHours = 1;
   private boolean subscribed = false;
   /**
    * Time of the last failed queued update, in epoch milliseconds. A value of 0 makes
    * retryPendingUpdates start an update at once. doUpdate resets it to 0.
    */
   private long lastRetryTime = 0;
   boolean testMode = false;
   /**
    * Parsed update response from the last downloadProfile call. onDownloadStatusNotify reads its
    * hasProfile, hasDirectory and hasPolicy flags to decide what to unpack and load.
    */
   UpdateResponseXml downloadResult = null;
   /**
    * Moves from NONE to PROCESSING when loadFromBundle starts, then to SUCEEDED or FAILED in its
    * finally block.
    */
   private ResultState bundleState = ResultState.NONE;
   String pin = "";
   String profileVersion = "";
   /**
    * Default to empty and are sent as the lat and lng attributes of every activation record.
    */
   String latitude = "";
   String longitude = "";
   /**
    * Records which request path the last activate call used. downloadProfile reads it to choose
    * between retrying with the post path and reporting INVALID_PROFILE_MODE.
    */
   private boolean useProvisionPost = false;
   /**
    * Monitor used only to wait for the registration thread in awaitAccurisRegistration.
    */
   Object lock = new Object();
   /**
    * Both are overwritten by sendProvisionIntent. lastIntent is also set directly when a request
    * is sent. getLastProvisionStatus maps this pair to a ProvisionStatus.
    */
   ProvisionState lastIntent = ProvisionState.NONE;
   ActivationStatus lastResult = ActivationStatus.NONE;
   UpdateHandler engine = new UpdateHandler(this, (byte) 0);
   Context context;
   ApplicationPrefs appState;
   ConnectivityStateTracker stateMachine;
   String profileId;
   /**
    * Runnable run by startDownloadThread on a fresh SafeThread each time no download thread is
    * alive.
    */
   private Runnable downloadTask = new ProfileUpdateTask(this);
   private EventCenter eventCenter;

   private ProvisionManager(Context c) {
      this.context = c;
      this.appState = ApplicationPrefs.getInstance(context);
      this.stateMachine = new ConnectivityStateTracker(this);
      // Seeds the tracker with the current link state, MDS or Wi-Fi, before any entry point reads
      // stateMachine.state.
      this.stateMachine.onConnectivityStateChange(MdsUtil.isMdsConnected() || WifiUtil.isConnected());
      profileId = ConfigManager.getInstance(c).getProfileID();
      AppLogger.info(TAG, "register BCR");
      // subscribed starts false on a new instance, so these subscriptions happen once per
      // instance. getInstance builds only one instance.
      if (!subscribed) {
         ServiceLocator.getEventCenter().subscribe(OMConnectivityEvent.class, new ConnectivityReceiver(this, (byte) 0));
         ServiceLocator.getEventCenter().subscribe(OMScreenEvent.class, new ScreenEventListener(this, (byte) 0));
         subscribed = true;
      }
      EventManager.getInstance().attachListener(new DeactivationRestartListener(this, LoginEvent2.class));
      // First delayed message to the retry handler: 300000 ms is 5 minutes after construction.
      retryHandler.sendEmptyMessageDelayed(2, 300000L);
      new TimeSetReceiverRegistrar(this, context);
      registerLocationListener();
      eventCenter = EventCenter.getInstance();
   }

   /**
    * Builds the key stored as the last extracted bundle. For example, profile "ABC" and version
    * "3.2" give "ABC-3.2". loadFromBundle compares this key so the same bundle is not applied
    * twice.
    */
   private static String bundleKey(String profileId, String profileVersion) {
      return profileId + "-" + profileVersion;
   }

   /**
    * Applies a downloaded or bundled profile: it validates the platform, applies any pending
    * credentials, loads directory and blacklist records, registers the certificate folder, then
    * swaps the database and config. It returns the first failing status, or SUCCESS. The
    * single-slot array is read by the finally block, so any return with SUCCESS moves the tracker
    * to IDLE.
    */
   private ActivationStatus copyFilesToCustom(boolean directories, boolean blacklist) {
      final ActivationStatus[] profileApplyStatus = {ActivationStatus.SUCCESS};
      // Broadcast before validation, so a PROVISION_ACTIVE caller of getLastProvisionStatus sees
      // STATUS_CONFIGURATION_IN_PROGRESS while this runs.
      sendProvisionIntent(ProvisionState.DOWNLOADED_RESOURCES, ActivationStatus.SUCCESS);

      try {
         ConfigManager updateConfig = ConfigManager.getUpdateInstance(context);

         SettingsManager settings = SettingsManager.getInstance(context);
         profileApplyStatus[0]  = ActivationStatus.SUCCESS;

         // A profile whose platform is not Android stops here with INVALID_PROFILEID, before
         // credentials or records are touched.
         if(!validateProfile()) {
            profileApplyStatus[0] = ActivationStatus.INVALID_PROFILEID;
            return profileApplyStatus[0];
         }

         if (provisionHandler != null) {
            this.provisionSource = ProvisioningType.API;
            // Credentials go into the update configuration instance, not the installed one, so
            // they take effect only through the swap below.
            profileApplyStatus[0] = provisionHandler.applyCredentials(updateConfig, settings);
            if ( profileApplyStatus[0] != ActivationStatus.SUCCESS) {
               AppLogger.error(TAG, "Failed to apply the configuration");
               return profileApplyStatus[0] ;
            }
         }

         if(directories) {
            // Directory records are required when requested: a load failure aborts with
            // INTERNAL_ERROR.
            if (!RecordStore.loadWifiRecords(context)) {
               profileApplyStatus[0]  = ActivationStatus.INTERNAL_ERROR;
               AppLogger.error(TAG, "Failed to load directory records");
               return profileApplyStatus[0] ;
            }
         }

         // A blacklist load failure is only a warning. Clearing the flag makes swapDbConfig skip
         // the blacklist rather than fail the whole apply.
         if (blacklist && !BlacklistNetworkHelper.loadBlacklistNetworkRecords(context)) {
            AppLogger.warn(TAG, "Failed to load black list records");
            blacklist = false;
         }

         final File configDir = getCustomConfigDir();
         // The certificate folder is registered before swapDbConfig so the certificates are known
         // when the new configuration goes live.
         CertManager.getInstance().registerCertDirForInstall(configDir);
         engine.swapDbConfig(directories, blacklist);
         return profileApplyStatus[0] ;
      } finally {
         if (profileApplyStatus[0] == ActivationStatus.SUCCESS) {
            AppLogger.info(TAG, "The next update will run after  24 hours");
            stateMachine.setState(UpdateState.IDLE);
         }

      }
   }
   /**
    * Starts or queues an update, only when the activated state is 2. useOnlyProfileId sets
    * updateQueued, which makes a failed attempt go to UPDATE_PENDING with backoff instead of IDLE.
    * doUpdate passes true and doUpdateImmediate passes false. IDLE and UPDATE_PENDING send the
    * request and return STATUS_UPDATE_IN_PROGRESS. OFFLINE records only queued requests. Any other
    * state returns STATUS_NOT_POSSIBLE.
    */
   private ProvisionStatus checkForUpdate(boolean useOnlyProfileId) {

      synchronized (this) {

         if (ApplicationPrefs.getInstance(context).getAppActivatedState() != 2) {
            AppLogger.verbose(TAG, "Updates not allowed in default mode");
            return ProvisionStatus.NONE;
         }

         // Cleared so that credentials from an earlier doProvision are not reapplied by
         // copyFilesToCustom during this update.
         provisionHandler = null;
         AppLogger.info(TAG,"checkForUpdate: entering with state: " + this.stateMachine.state);

         switch(this.stateMachine.state) {
         case IDLE:
         {
            restartOnSuccess = false;
            updateMode = true;
            retryHours = 1;        // starting new update session
            stateMachine.updateQueued = useOnlyProfileId;
            ConfigManager config = ConfigManager.getInstance(context);
            SettingsManager settings = SettingsManager.getInstance(context);
            // The version gets a ".V" prefix. For example, profile "ABC" at version "5" with PIN
            // "12" posts "profileid=ABC.V5&pin=12".
            String postData = getPostData(config.getProfileID(),
                  (".V" + config.getProfileVersion()),
                  settings.getPin());
            String weburl = config.getLoginURL();
            // The state is set to UPDATE_ACTIVE before sending, so a second call made while the
            // request runs takes the UPDATE_ACTIVE branch.
            stateMachine.setState(UpdateState.UPDATE_ACTIVE);
            lastIntent = ProvisionState.REQUEST_AUTHORIZED;
            ProvisionHttpCallback client = new ProvisionHttpCallback(this, StoragePaths.appTag);
            // Cookies are cleared before the login post, so no session from an earlier exchange
            // goes along with this request.
            client.getHttpClient().clearCookies();
            client.sendHttpRequest(weburl, 1, postData);
            return ProvisionStatus.STATUS_UPDATE_IN_PROGRESS;
         }
         case UPDATE_ACTIVE:
            AppLogger.info(TAG,"An update is already in progress");
            // OR-ing keeps an earlier queued request queued even when this call is an immediate
            // one.
            stateMachine.updateQueued = useOnlyProfileId
                  || stateMachine.updateQueued;
            return ProvisionStatus.STATUS_UPDATE_IN_PROGRESS;
         case OFFLINE:
            // Offline, an immediate update is refused outright. A queued one only marks
            // updateQueued so it can run later.
            if (!useOnlyProfileId)
               return ProvisionStatus.STATUS_NOT_POSSIBLE;
            stateMachine.updateQueued = true;
            if (stateMachine.state == UpdateState.IDLE) {
               retryHours = 1;   // starting new update session
               stateMachine.setState(UpdateState.UPDATE_PENDING);
            }
            return ProvisionStatus.STATUS_UPDATE_IN_PROGRESS;
         // Sends the same request as IDLE, but retryHours is not reset, so the backoff from
         // earlier failures carries on.
         case UPDATE_PENDING:
         {
            restartOnSuccess = false;
            updateMode = true;
            stateMachine.updateQueued = useOnlyProfileId
                  || stateMachine.updateQueued;
            ConfigManager config = ConfigManager.getInstance(context);
            SettingsManager settings = SettingsManager.getInstance(context);
            String postData = getPostData(config.getProfileID(),
                  (".V" + config.getProfileVersion()),
                  settings.getPin());
            String weburl = config.getLoginURL();
            stateMachine.setState(UpdateState.UPDATE_ACTIVE);
            lastIntent = ProvisionState.REQUEST_AUTHORIZED;
            ProvisionHttpCallback client = new ProvisionHttpCallback(this, StoragePaths.appTag);

            client.getHttpClient().clearCookies();
            client.sendHttpRequest(weburl, 1, postData);

            return ProvisionStatus.STATUS_UPDATE_IN_PROGRESS;
         }
         case PROVISION_ACTIVE:
            return ProvisionStatus.STATUS_UPDATE_IN_PROGRESS;
         default:
            return ProvisionStatus.STATUS_NOT_POSSIBLE;
         }
      }
   }

   /**
    * Accepts null. A close failure is logged, not thrown, so the callers' finally blocks cannot
    * fail here.
    */
   private static void closeQuietly(InputStream propIn) {
      try {
         if (propIn != null) {
            propIn.close();
         }
      } catch (IOException e) {
         AppLogger.error(TAG, "IOException: ", e.getMessage());
      }
   }

   /**
    * Reports an activation outcome outside update sessions; during updates it sends nothing. The
    * nai attribute is the plain user name unless both the domain and the user name are non-empty,
    * in which case NaiStringBuilder joins them using the configured auth format. The version
    * argument is sent under the "email" attribute.
    */
   final void sendActivationRecord(String profileID, String profileVersion,
         String pin, String version, String status) {
      if (!updateMode) {
         String bundleClass = context.getString(R.string.target_class);
         String appName = context.getString(R.string.app_name);
         String internalVersion = context
                 .getString(R.string.ipass_internal_version_number);

         String guid = ApplicationPrefs.getInstance(context).getGuid();
         ConfigManager configMgr = ConfigManager.getInstance(context);
         String Company = configMgr.getCompanyID();
         String authFormat = configMgr.getAccounts().getAuthFormat();

         SettingsManager settingsManager = SettingsManager.getInstance(context);
         NaiStringBuilder naiStringBuilder = new NaiStringBuilder();
         naiStringBuilder.setAuthFormat(authFormat);
         naiStringBuilder.setUserName(settingsManager.getUserName());
         naiStringBuilder.setCustomerPrefix(settingsManager.getPrefix());
         String nai = settingsManager.getUserName();

         if (!StringUtils.isNullOrEmpty(settingsManager.getDomain())
                 && !StringUtils.isNullOrEmpty(nai)) {
            naiStringBuilder.setDomain(settingsManager.getDomain());
            nai = naiStringBuilder.naiString();
         }
         ActivationConfirmRecord activationRecord = new ActivationConfirmRecord();
         activationRecord.setAttribute("bundleClass", bundleClass);
         activationRecord.setAttribute("name", appName);
         activationRecord.setAttribute("platform", "Android");
         activationRecord.setAttribute("version", internalVersion);
         activationRecord.setAttribute("profileId", profileID);
         activationRecord.setAttribute("profileVersion", profileVersion);
         activationRecord.setAttribute("pin", pin);
         activationRecord.setAttribute("companyId", Company);
         activationRecord.setAttribute("email", version);
         activationRecord.setAttribute("guid", guid);
         activationRecord.setAttribute("nai", nai);
         activationRecord.setAttribute("status", status);
         activationRecord.setAttribute("lat", latitude);
         activationRecord.setAttribute("lng", longitude);
         // provisionSource tags the record with the path that started provisioning.
         activationRecord.sendActivationConfirmRecord(provisionSource);
      }
   }

   /**
    * For each of omconfig.zip and partnerconfig.zip that exists in updateDir, it unzips into a
    * sibling folder of the same name without ".zip". Missing archives are skipped. omconfig is
    * handled first, and its partner-file migration runs before partnerconfig.zip is unpacked.
    */
   private static void unpackConfigs(ConfigManager configManager, String updateDir) {
      Map<String, String> filesPaths = new HashMap<String, String>();
      String omConfigZipName = updateDir + File.separator + "omconfig.zip";
      String partnerZipName = updateDir + File.separator + "partnerconfig.zip";
      filesPaths.put(partnerZipName, updateDir + File.separator + "partnerconfig");
      filesPaths.put(omConfigZipName, updateDir + File.separator + "omconfig");
      for(String zipFile : new String[]{omConfigZipName, partnerZipName}) {
         if(new AppFile(zipFile).exists()) {
            ZipUtil.unzip(zipFile, filesPaths.get(zipFile));
            if(zipFile.equals(omConfigZipName)) {
               OmConfigMigrator.migratePartnerFiles(configManager, ProfileScope.Custom);
            }
         }
      }

   }

   /**
    * For both the OmConfig and PartnerConfig origins, it prunes the installed (Bundle scope)
    * folder against the Custom scope folder. When the custom folder exists, the bundle files
    * picked by MissingFileFilter are deleted. When it does not, the whole bundle folder is
    * deleted.
    */
   private void syncConfigFiles(ConfigManager customConfig) {
      ConfigManager bundleConfig = ConfigManager.getInstance(context);
      for(ConfigOrigin origin : new ConfigOrigin[]{
              ConfigOrigin.OmConfig,
              ConfigOrigin.PartnerConfig,
      }) {
         String bundlePath = bundleConfig.makeConfigPath(ProfileScope.Bundle,origin, "");
         AppFile bundleConfigDir = new AppFile(bundlePath);

         String customSrcPath = customConfig.makeConfigPath(ProfileScope.Custom,origin, "");
         AppFile customConfigDir = new AppFile(customSrcPath);


         if(customConfigDir.exists()) {
            // File.list returns null when the folder does not exist or cannot be read, hence the
            // null check before deleting.
            String[] missingFiles = bundleConfigDir.list(new MissingFileFilter(this, customConfigDir));
            if(missingFiles != null) {
               for(String file : missingFiles) {
                  File targetFile = new File(bundleConfigDir, file);
                  if(targetFile.exists()) {
                     targetFile.delete();
                  }
               }
            }
            AppLogger.info(TAG ,"Synchronize files src=",customConfigDir, ", Dest=", bundleConfigDir);
         } else if(bundleConfigDir.exists()) {
            bundleConfigDir.delete();
            AppLogger.info(TAG ,"Deleting " + bundleConfigDir);

         }

      }



   }
   /**
    * Records the activation event, then handles a few follow-up steps. The PIN is saved only for a
    * fresh non-bundle activation; bundle loads and updates keep the stored one. If certificates
    * are waiting, a CERTIFICATE_INSTALL_PENDING broadcast replaces lastIntent.
    */
   void finishActivation(boolean bundleMode) {

      engine.recordActivationEvent(bundleMode);
      if(!bundleMode && !updateMode) {
         SettingsManager settings = SettingsManager.getInstance(context);
         settings.setPin(pin);
      }

      if (CertManager.getInstance().needToInstallCerts()) {
         sendProvisionIntent(ProvisionState.CERTIFICATE_INSTALL_PENDING,
               ActivationStatus.SUCCESS);
         AppLogger.info(TAG, "certificates are pending to be installed");
      }
   }

   private boolean validateProfile() {
      // This is the same private "Profile_update" folder that getProfileUpdateDir returns.
      File updateDir = context.getDir("Profile_update", Context.MODE_PRIVATE);
      AppFile updateDirectory = new AppFile(updateDir.toString());
      ProfileParser profileParser = new ProfileParser();
      FileInputStream inputStream = null;
      // Read errors are only logged. Validation then relies on whatever getPlatform returns, and
      // anything other than "Android" (case ignored), including null or empty, is rejected.
      try {
         inputStream = new FileInputStream(updateDirectory
                 + "/Profile.XML");
         profileParser.readXML(inputStream);
      } catch(Exception e) {
         AppLogger.error(TAG, "Exception: " + e.getMessage());
      } finally {
         closeQuietly(inputStream);
      }

      String platformType = profileParser
              .getPlatform();

      if(StringUtils.isNullOrEmpty(platformType)
              || !platformType.equalsIgnoreCase("Android")) {
         AppLogger.error(TAG, platformType
                 + " profile request is invalid");
         return false;
      }

      return true;
   }

   /**
    * Resolves to "<Profile_update folder>/Custom". That is where unpackConfigs writes and where
    * certificates are registered from.
    */
   private static File getCustomConfigDir() {
      String path = getProfileUpdateDir().getAbsolutePath()
              .concat("/").concat("Custom");
      File customFile = new File(path);
      return customFile;
   }
   /**
    * Lazily creates the single instance, keeping the context from the first call. Later calls
    * ignore their argument.
    */
   public static synchronized ProvisionManager getInstance(Context context) {

      if (instance == null) {
         AppLogger.info(TAG, "new instance");
         instance = new ProvisionManager(context);
      }

      return instance;
   }

   /**
    * Builds a form body. A null or empty profileId logs an error and returns "". A null PIN
    * becomes empty. The ID is trimmed before the version is appended: " ABC " with ".V0" and no
    * PIN gives "profileid=ABC.V0&pin=". The one-argument URLEncoder.encode uses the platform
    * default charset.
    */
   public static String getPostData(String profileId, String version, String pin) {
      StringBuffer postdata = new StringBuffer();
      if (StringUtils.isNullOrEmpty(profileId))
         AppLogger.error(TAG, "profile ID is empty!!");
      else {
         String strProfileID = URLEncoder.encode(profileId.trim() + version);
         String strPIN = URLEncoder.encode(pin == null ? "" : pin);

         postdata.append("profileid=" + strProfileID);
         postdata.append("&pin=" + strPIN);
      }
      return postdata.toString();
   }

   /**
    * Uses App.getContext() rather than the instance context, so it also works from the static
    * helpers.
    */
   public static File getProfileUpdateDir() {
      return App.getContext().getDir("Profile_update", Context.MODE_PRIVATE);
   }

   /**
    * Starts a first-time activation, only from IDLE or UPDATE_PENDING. With isPost it posts the
    * profile ID at version ".V0" with the PIN to the login URL. Otherwise it GETs the profile
    * finder. The two paths set different lastIntent values, so getLastProvisionStatus can tell
    * them apart. Any other state returns STATUS_NOT_POSSIBLE.
    */
   final ProvisionStatus activate(String profileId, String pin, boolean isPost) {
      synchronized (this) {

         AppLogger.info(TAG, "activate: entering with state: " + stateMachine.state);

         // Asks for a location fix before any request is sent.
         registerLocationRequest();
         switch(stateMachine.state) {
            case IDLE:
            case UPDATE_PENDING:
               useProvisionPost = isPost;
               if (isPost) {
                  String postData = getPostData(profileId,
                        ".V0",
                        pin);
                  String weburl = ConfigManager.getInstance(context).getLoginURL();
                  stateMachine.setState(UpdateState.PROVISION_ACTIVE);
                  lastIntent = ProvisionState.REQUEST_AUTHORIZED;
                  ProvisionHttpCallback client = new ProvisionHttpCallback(this, StoragePaths.appTag);
                  client.getHttpClient().clearCookies();
                  client.sendHttpRequest(weburl, 1, postData);
               } else {
                  // For example, profile " ABC " gives
                  // "<finder>?targetplatform=Android&targetclass=<class>&profileid=ABC&acceptszip=true".
                  // The PIN is not part of this query.
                  String weburl = ConfigManager.getInstance(context).getProfileFinderURL()
                          + "?targetplatform=Android"
                          + "&targetclass=" + context.getString(R.string.target_class)
                          + "&profileid=" + URLEncoder.encode(profileId.trim())
                          + "&acceptszip=true";
                  stateMachine.setState(UpdateState.PROVISION_ACTIVE);
                  lastIntent = ProvisionState.JOB_REQUEST_SUCESS;
                  ProvisionHttpCallback client = new ProvisionHttpCallback(this, StoragePaths.appTag);
                  // Unlike the post path, cookies are not cleared before this request.
                  client.sendHttpRequest(weburl, 0, null);

               }
               return ProvisionStatus.STATUS_PROVISION_IN_PROGRESS;
            default:
               return ProvisionStatus.STATUS_NOT_POSSIBLE;
         }

      }
   }

   /**
    * Starts registration if needed, then blocks until accurisRegistering becomes false, and maps
    * lastResult to a ProvisionStatus. lock.wait releases only lock, so this instance's monitor
    * stays held and the other synchronized entry points block for the whole wait. Results not
    * listed fall through and return the in-progress status unchanged.
    */
   final ProvisionStatus awaitAccurisRegistration(ConfigManager config) {
      synchronized (this) {
         ProvisionStatus accurisStatus = checkAccurisRegistration(config);

         if (accurisStatus == ProvisionStatus.STATUS_ACCURIS_REGISTRATION_IN_PROGRESS) {
            // Broadcast with result NONE, so lastIntent reads ACCURIS_REGISTRATION during the
            // wait.
            sendProvisionIntent(ProvisionState.ACCURIS_REGISTRATION, ActivationStatus.NONE);

            synchronized (lock) {
               while (accurisRegistering) {
                  try {
                     // The loop rechecks the flag after every wakeup, including interrupts, which
                     // are logged and ignored.
                     lock.wait();
                  } catch (InterruptedException e) {
                     AppLogger.error(TAG, "Interrupted: " + e.getMessage());
                  }
               }
            }

            if (!accurisRegistering) {
               if (lastResult == ActivationStatus.ACCURIS_AUTHORIZATION_FAILED) {
                  return ProvisionStatus.STATUS_ACCURIS_AUTHORIZATION_FAILED;
               } else if (lastResult == ActivationStatus.ACCURIS_REGISTRATION_ERROR) {
                  return ProvisionStatus.STATUS_ACCURIS_REGISTRATION_ERROR;
               } else if (lastResult == ActivationStatus.ACCURIS_NO_SIM_CARD_PRESENT) {
                  return ProvisionStatus.STATUS_ACCURIS_NO_SIM_CARD_PRESENT;
               } else if (lastResult == ActivationStatus.ACCURIS_SMS_SEND_ERROR) {
                  return ProvisionStatus.STATUS_ACCURIS_SMS_SEND_ERROR;
               } else if (lastResult == ActivationStatus.ACCURIS_REGISTRATION_SUCCESSFUL) {
                  return ProvisionStatus.STATUS_ACCURIS_REGISTRATION_SUCCESSFUL;
               }
            }
         }
         return accurisStatus;
      }
   }

   /**
    * Keeps at most one download thread alive. A call made while one is running does nothing.
    */
   final void startDownloadThread() {
      if (downloadThread == null || !downloadThread.isAlive()) {
         downloadThread = new SafeThread(this.downloadTask,
                 "OM.ProvisionMgr.downloadThread");
         downloadThread.start();
      }
   }

   /**
    * Parses the server response and returns true only when it lists at least one resource to
    * download. For an invalid response, a queued update goes to UPDATE_PENDING with backoff and a
    * plain update goes to IDLE, each broadcasting FAILED. Outside updates, an invalid response
    * falls through to the resource check.
    */
   final boolean downloadProfile(String response) {
      //parsing xml
      boolean result = false;
      downloadResult = new UpdateResponseXml("", response);

      // An invalid response returns early during an update; otherwise it goes on to check the
      // resource list of the invalid result.
      if (!downloadResult.isValid()) {
         AppLogger.error(TAG, "DOWNLOAD_FAILED");

         if (stateMachine.updateQueued) {
            stateMachine.setState(UpdateState.UPDATE_PENDING);
            increaseRetryDelay();
            sendProvisionIntent(ProvisionState.PROVISION_COMPLETED, ActivationStatus.FAILED);
            return result;
         }
         if (updateMode) {
            stateMachine.setState(UpdateState.IDLE);
            sendProvisionIntent(ProvisionState.PROVISION_COMPLETED, ActivationStatus.FAILED);
            return result;
         }
      }

      // No resources: the last-update time is stamped and the tracker returns to IDLE before the
      // outcome is chosen.
      if (downloadResult.getResourceList().size() == 0) {
         ApplicationPrefs.getInstance(context).setLastUpdate();
         stateMachine.setState(UpdateState.IDLE);

         if (updateMode) {
            AppLogger.info(TAG, "PROFILE_UP_TO_DATE");
            AppLogger.info(TAG, "The next update is scheduled to run after  24 hours");
            sendProvisionIntent(ProvisionState.PROVISION_COMPLETED, ActivationStatus.PROFILE_UP_TO_DATE);
         } else if (!useProvisionPost) {
            AppLogger.info(TAG, "NO_RESOURCES");
            // A profile-finder lookup with no resources retries as a post activation with the
            // stored profileId and PIN. State was just set to IDLE, so activate accepts it.
            activate(profileId, pin, true);
         } else {
            AppLogger.info(TAG, "INVALID_MODE");
            sendProvisionIntent(ProvisionState.PROVISION_COMPLETED, ActivationStatus.INVALID_PROFILE_MODE);
         }
      } else {
         result = true;
      }
      return result;
   }

   public final String accurisGetProductUrl() {
      return productUrl;
   }

   public final String accurisGetServiceName() {
      return serviceName;
   }

   /**
    * Runs a queued update once the backoff has elapsed. For example, with retryHours 4 and a
    * failure at time T, the update starts on the first call at or after T + 14400000 ms.
    */
   final void retryPendingUpdates() {
      if (lastRetryTime != 0) {
         if (System.currentTimeMillis() >= lastRetryTime + (retryHours * 3600000L)) {
            AppLogger.info(TAG, "Initiating pending retry updates ..");
            checkForUpdate(true);
         }
      } else {
         AppLogger.info(TAG, "Initiating pending updates ..");
         checkForUpdate(true);
      }
   }

   /**
    * Doubles before waiting, so a session that starts at 1 hour waits 2 hours after its first
    * failure, then 4, then 8. After that, 8 doubled is 16 and is capped back to 8.
    */
   final void increaseRetryDelay() {
      lastRetryTime = System.currentTimeMillis();
      retryHours = retryHours * 2;
      retryHours = (retryHours < 8) ? retryHours : 8;
      AppLogger.info(TAG, "The next update retry will run after " + retryHours + " hours");
   }

   /**
    * Checks run in order. With no Accuris file, it returns NONE. It returns STATUS_INTERNAL_ERROR
    * for an invalid extension, ALREADY_REGISTERED if already registered, and CONNECTION_ERROR when
    * OFFLINE. Otherwise it starts one registration thread and returns REGISTRATION_IN_PROGRESS.
    */
   public final ProvisionStatus checkAccurisRegistration(ConfigManager config) {
      ProvisionStatus status = ProvisionStatus.NONE;

      if (config.isAccurisFilePresent()) {
         this.provisionSource = ProvisioningType.Accuris;
         if (!config.isAccurisExtensionValid()) {
            status = ProvisionStatus.STATUS_INTERNAL_ERROR;
         } else if (AccurisActivation.isRegistered()) {
            AppLogger.info(TAG, "already registered with accuris");
            status = ProvisionStatus.STATUS_ACCURIS_ALREADY_REGISTERED;
         } else if (stateMachine.state == UpdateState.OFFLINE) {
            status = ProvisionStatus.STATUS_ACCURIS_CONNECTION_ERROR;
         } else {
            if (accurisThread == null || !accurisThread.isAlive()) {
               ProvisionRunnable provisionTask = new ProvisionRunnable(
                     this, config);
               accurisThread = new SafeThread(provisionTask,
                     "OM.ProvisionMgr.AccurisRegThread");
               // Set before start so that awaitAccurisRegistration cannot see false before the
               // thread has begun. If a thread is already alive, the flag is left as it is.
               accurisRegistering = true;
               accurisThread.start();
            }
            status = ProvisionStatus.STATUS_ACCURIS_REGISTRATION_IN_PROGRESS;
         }
      } else {
         status = ProvisionStatus.NONE;
      }

      return status;

   }

   /**
    * 86400000 ms is 24 hours since the stored last-update time.
    */
   final boolean isUpdateDue() {
      long timeSinceLastUpdate = System.currentTimeMillis () - ApplicationPrefs.getInstance(context).getLastUpdate();
      return (timeSinceLastUpdate >= 86400000L);
   }

   public final void deactivate() {
      engine.deactivate();
   }

   /**
    * Public provisioning entry. In IDLE or UPDATE_PENDING, a non-empty profileId starts activate,
    * with flowYes used as the isPost choice. With an empty profileId and credentials, an activated
    * client (state 2) gets them applied straight to the installed configuration. An empty ID with
    * no credentials returns NONE. Busy states return STATUS_BUSY.
    */
   public final ProvisionStatus doProvision(String profileId, String pin, String version, boolean flowYes, ConnectionCredentials credentials,
                                            boolean restart) {
      synchronized (this) {
         // The PIN is logged only as "*" or "null".
         AppLogger.info(TAG, String.format("doProvision: profileId=%s pin=%s test=%s config[%s] restart=%s",
               profileId,
               pin != null ? "*" : "null",
               flowYes,
               credentials ==  null ? "" : credentials.toString(),
               restart));
         int state = ApplicationPrefs.getInstance(context).getAppActivatedState();
         ProvisionStatus status = ProvisionStatus.NONE;
         ActivationStatus activationStatus;
         switch(stateMachine.state) {
            case IDLE:
            case UPDATE_PENDING:
            {
               this.provisionHandler = credentials;
               this.restartOnSuccess = restart;
               updateMode = false;
               this.profileVersion = version;

               if (!StringUtils.isNullOrEmpty(profileId)) {
                  this.profileId = profileId;
                  this.pin = pin;
                  this.testMode = flowYes;
                  this.provisionSource = ProvisioningType.Code;

                  status = activate(profileId, pin, flowYes);
                  break;
               }

               if (provisionHandler != null) {
                  switch(state) {
                     case 2: {
                        if (!provisionHandler.hasAnyValue()) {
                           AppLogger.error(TAG, "No provision parameters supplied");
                           // Returns early, so the closing state log is skipped for this case.
                           return ProvisionStatus.STATUS_PROVISION_SUCCESSFUL;
                        }
                        this.provisionSource = ProvisioningType.API;
                        // Applied to the installed ConfigManager here, not the update instance, so
                        // no download or swap follows. engine.restart runs only on SUCCESS.
                        activationStatus = provisionHandler.applyCredentials(
                              ConfigManager.getInstance(context),
                              SettingsManager.getInstance(context)
                        );
                        sendProvisionIntent(ProvisionState.PROVISION_COMPLETED, activationStatus);
                        status = ProvisionStatus.STATUS_PROVISION_IN_PROGRESS;
                        if (activationStatus == ActivationStatus.SUCCESS) {
                           engine.restart();
                        }
                     }
                     break;
                     default:
                        if ( provisionHandler != null &&  provisionHandler.hasAnyValue()) {
                           AppLogger.error(TAG, "Cannot provision credentials to unactivated client");
                        } else {
                           AppLogger.error(TAG, "Invalid profile id");
                        }
                        status = ProvisionStatus.STATUS_INVALID_PROFILE;
                        break;
                  }
               }

            }
            break;
            case PROVISION_ACTIVE:
            case UPDATE_ACTIVE:
            {
               status = ProvisionStatus.STATUS_BUSY;
            }
            break;
            // Offline, only a null profileId is handled: credentials are applied for an activated
            // client. An empty string is not treated as null here. A non-null ID is logged and
            // falls through into default, giving STATUS_NOT_POSSIBLE.
            case OFFLINE:
            {
               this.provisionHandler = credentials;
               this.restartOnSuccess = restart;
               updateMode = false;
               if (profileId == null) {
                  if (ApplicationPrefs.getInstance(context).getAppActivatedState() == 2) {
                     if (provisionHandler != null &&  provisionHandler.hasAnyValue()) {
                        activationStatus = provisionHandler.applyCredentials(
                              ConfigManager.getInstance(context),
                              SettingsManager.getInstance(context)
                        );
                        sendProvisionIntent(ProvisionState.PROVISION_COMPLETED, activationStatus);
                        status = ProvisionStatus.STATUS_PROVISION_IN_PROGRESS;
                        if (activationStatus == ActivationStatus.SUCCESS) {
                           engine.restart();
                        }
                     } else {
                        AppLogger.error(TAG, "No provision parameters supplied");
                        status = ProvisionStatus.STATUS_PROVISION_SUCCESSFUL;
                     }
                  } else {

                     AppLogger.error(TAG, "Cannot provision credentials to unactivated client");
                     status = ProvisionStatus.STATUS_INVALID_PROFILE;
                  }
                  break;
               } else {
                  AppLogger.error(TAG, "Cannot provision profile in OFFLINE state");
               }
            }
            default:
               status = ProvisionStatus.STATUS_NOT_POSSIBLE;
         }
         AppLogger.info(TAG, String.format("doProvision: state_machine=%s status=%s", stateMachine.state.toString(), status.toString()));
         return status;
      }
   }

   /**
    * Resetting lastRetryTime makes the queued update skip any backoff wait.
    */
   public final ProvisionStatus doUpdate() {
      synchronized (this) {
         this.lastRetryTime = 0;
         return checkForUpdate(true);
      }
   }

   /**
    * Not queued: offline it returns STATUS_NOT_POSSIBLE, and a failure returns to IDLE rather than
    * UPDATE_PENDING.
    */
   public final ProvisionStatus doUpdateImmediate() {
      synchronized (this) {
         return checkForUpdate(false);
      }
   }

   /**
    * Periodic check, only when the activated state is 2. From IDLE it starts an update once 24
    * hours have passed since the last one. From UPDATE_PENDING it defers to the backoff check.
    * PROVISION_ACTIVE is logged as an unknown state.
    */
   final void runAutoUpdateCheck() {
      if (ApplicationPrefs.getInstance(context).getAppActivatedState()
            != 2) {
         AppLogger.verbose(TAG,
               "Updates not allowed in default mode");
         return;
      }

      switch(stateMachine.state) {
         case IDLE:
            if(isUpdateDue()) {
               AppLogger.info(TAG, "Initiating auto-update");
               // getInstance returns this same instance, so this is a call to this object's
               // doUpdate.
               ProvisionManager.getInstance(context).doUpdate();
            }
            break;
         case OFFLINE:
            break;
         case UPDATE_ACTIVE:
            AppLogger.info(TAG, "Active Update is in progress");
            break;
         case UPDATE_PENDING:
            retryPendingUpdates();
            break;
         default:
            AppLogger.info(TAG, "unknown state");
            break;
      }
   }

   public final ResultState getBundleState() {
      return bundleState;
   }

   /**
    * While an update or provision is active, the answer comes from the state and lastIntent. A
    * PROVISION_ACTIVE run whose lastIntent is PROVISION_COMPLETED reports success. OFFLINE is
    * always STATUS_NOT_POSSIBLE. In IDLE or UPDATE_PENDING, lastResult is mapped.
    * NO_INTERNET_CONNECTION also becomes STATUS_NOT_POSSIBLE.
    */
   public final ProvisionStatus getLastProvisionStatus() {
      ProvisionStatus providerStatus = ProvisionStatus.NONE;
      if (stateMachine.state == UpdateState.UPDATE_ACTIVE) {
         providerStatus =  ProvisionStatus.STATUS_UPDATE_IN_PROGRESS;
      } else if (stateMachine.state == UpdateState.PROVISION_ACTIVE) {
         if (lastIntent == ProvisionState.DOWNLOADED_RESOURCES) {
            providerStatus =  ProvisionStatus.STATUS_CONFIGURATION_IN_PROGRESS;
         } else if (lastIntent == ProvisionState.ACCURIS_REGISTRATION) {
            providerStatus = ProvisionStatus.STATUS_ACCURIS_REGISTRATION_IN_PROGRESS;
         } else if (lastIntent == ProvisionState.PROVISION_COMPLETED) {
            providerStatus = ProvisionStatus.STATUS_PROVISION_SUCCESSFUL;
         } else {
            providerStatus = ProvisionStatus.STATUS_PROVISION_IN_PROGRESS;
         }
      }  else if (stateMachine.state == UpdateState.OFFLINE) {
         providerStatus = ProvisionStatus.STATUS_NOT_POSSIBLE;
      }
      else {
         switch(lastResult) {
            case SUCCESS :
               providerStatus = ProvisionStatus.STATUS_PROVISION_SUCCESSFUL;
               break;
            case ACTIVATION_ERROR:
               providerStatus = ProvisionStatus.STATUS_ACTIVATION_ERROR;
               break;
            case FAILED:
               providerStatus = ProvisionStatus.STATUS_PROVISION_FAILED;
               break;
            case INTERNAL_ERROR:
               providerStatus = ProvisionStatus.STATUS_INTERNAL_ERROR;
               break;
            case INVALID_PIN:
               providerStatus = ProvisionStatus.STATUS_INVALID_PIN;
               break;
            case INVALID_PROFILEID:
               providerStatus = ProvisionStatus.STATUS_INVALID_PROFILE;
               break;
            case INVALID_PROFILE_MODE:
               providerStatus = ProvisionStatus.STATUS_INVALID_PROFILE_MODE;
               break;
            case SERVER_ERROR:
               providerStatus = ProvisionStatus.STATUS_SERVER_ERROR;
               break;
            case NO_INTERNET_CONNECTION:
               providerStatus = ProvisionStatus.STATUS_NOT_POSSIBLE;
               break;
            case INCOMPATIBLE_DOMAIN:
               providerStatus = ProvisionStatus.STATUS_INCOMPATIBLE_DOMAIN;
               break;
            case PROFILE_UP_TO_DATE:
               providerStatus = ProvisionStatus.STATUS_NO_UPDATES;
               break;
            case INCOMPATIBLE_PREFIX:
               providerStatus = ProvisionStatus.STATUS_INCOMPATIBLE_PREFIX;
               break;
            case ACCURIS_CONNECTION_ERROR:
               providerStatus = ProvisionStatus.STATUS_ACCURIS_CONNECTION_ERROR;
               break;
            case ACCURIS_REGISTRATION_ERROR:
               providerStatus = ProvisionStatus.STATUS_ACCURIS_REGISTRATION_ERROR;
               break;
            case ACCURIS_AUTHORIZATION_FAILED:
               providerStatus = ProvisionStatus.STATUS_ACCURIS_AUTHORIZATION_FAILED;
               break;
            case ACCURIS_NO_SIM_CARD_PRESENT:
               providerStatus = ProvisionStatus.STATUS_ACCURIS_NO_SIM_CARD_PRESENT;
               break;
            case ACCURIS_SMS_SEND_ERROR:
               providerStatus = ProvisionStatus.STATUS_ACCURIS_SMS_SEND_ERROR;
               break;
            case ACCURIS_REGISTRATION_SUCCESSFUL:
               providerStatus = ProvisionStatus.STATUS_ACCURIS_REGISTRATION_SUCCESSFUL;
               break;
            default:
               providerStatus = ProvisionStatus.NONE;
         }
      }

      return providerStatus;
   }

   /**
    * Wizard path: reads activation XML from the stream, takes the PIN, and cuts the job data down
    * to its UpdateResponse element. If resources are listed, the download thread starts. Empty job
    * data or a missing tag throws IllegalStateException to the caller. The profile ID is saved to
    * settings whether or not resources were found.
    */
   public final ProvisionStatus loadActivationData(InputStream inputStream) {

      synchronized (this) {
         registerLocationRequest();
         ProvisionStatus status = ProvisionStatus.NONE;
         // Set before the state check, so even a busy or offline call overwrites the provisioning
         // source.
         provisionSource = ProvisioningType.Wizard;
         switch(stateMachine.state) {
            case IDLE:
            case UPDATE_PENDING:
            {
               activationData = new ActivationData();
               activationData.readXML(inputStream);
               pin = activationData.getPin();
               String job_data = activationData.getJobData();

               if (StringUtils.isNullOrEmpty(job_data)) {
                  throw new IllegalStateException("resources cannot be empty");
               }

               int startIndex = job_data.indexOf("<UpdateResponse>");
               int endIndex = job_data.indexOf("</UpdateResponse>");
               if (startIndex == -1 || endIndex == -1) {
                  throw new IllegalStateException("resource data corrupt");
               }

               // 17 is the length of "</UpdateResponse>", so the cut keeps both tags. For example,
               // "x<UpdateResponse>r</UpdateResponse>y" becomes
               // "<UpdateResponse>r</UpdateResponse>".
               job_data = job_data.substring(startIndex, endIndex+17);

               if (StringUtils.isNullOrEmpty(job_data)) {
                  throw new IllegalStateException("no resource found");
               }
               //parsing xml
               downloadResult = new UpdateResponseXml("", job_data);
               // downloadProfile parses the data again into downloadResult. A false result covers
               // both an invalid response and an empty resource list.
               if (downloadProfile(job_data)) {
                  // PROVISION_ACTIVE is set before the thread starts, so calls made during the
                  // download see a busy state.
                  stateMachine.setState(UpdateState.PROVISION_ACTIVE);
                  // download configFiles
                  startDownloadThread();
                  status = ProvisionStatus.STATUS_PROVISION_IN_PROGRESS;
               } else {
                  AppLogger.error(TAG, "no resources found");
                  status = ProvisionStatus.STATUS_INTERNAL_ERROR;
               }

               String profileID = activationData.getProfileId();
               SettingsManager settings = SettingsManager.getInstance(context);
               settings.setProfileID(profileID);
            }
            break;
            case PROVISION_ACTIVE:
            case UPDATE_ACTIVE:
            {
               AppLogger.error(TAG, "provision/update in progress");
               status = ProvisionStatus.STATUS_BUSY;
            }
            break;
            default:
               status = ProvisionStatus.STATUS_NOT_POSSIBLE;
               AppLogger.error(TAG, "no internet connection");
         }
         return status;
      }
   }

   /**
    * Applies a profile bundled with the app. It deletes the update folder, builds and extracts the
    * profile zip, and loads it as the update configuration. It applies the bundle only if its
    * "id-version" key differs from the last one extracted; a matching key counts as SUCCESS
    * without copying. This method takes no monitor and sets PROVISION_ACTIVE whatever the current
    * state.
    */
   public final void loadFromBundle() {
      AppLogger.info(TAG, "loadFromBundle entered");
      boolean registerPending = false;
      stateMachine.setState(UpdateState.PROVISION_ACTIVE);
      this.bundleState = ResultState.PROCESSING;
      // Stays INTERNAL_ERROR on every early return and on a failed extract, so the finally block
      // reports a failure.
      ActivationStatus status = ActivationStatus.INTERNAL_ERROR;
      File profileBundleDir = getProfileUpdateDir();

      try {
         RecordStore.logDbFileState(context);
         if (ProvisionUtil.isNonEmptyProfilePresent(context)) {
            AppFile profileDir = new AppFile(profileBundleDir.getAbsolutePath());
            profileDir.delete();
            // When the profile zip cannot be created, the method returns here; bundleState becomes
            // FAILED and the record counts below are not logged.
            if (!ProvisionUtil.createProfileZip(context)) {
               AppLogger.error(TAG, "Bundle profile not found");
               return;
            }
            if (ProvisionUtil.extractProfileZip(context)) {
               ConfigManager config = ConfigManager.getUpdateInstance(context);
               ConfigManager installedConfig = ConfigManager.getInstance(context);

               config.loadConfig();
               String lastBundleExtracted = appState.getLastBundleExtracted();
               AppLogger.info(TAG, String
                     .format("installed: %s %s bundle: %s %s lastBundleExtracted: %s",
                           installedConfig.getProfileID(),
                           installedConfig.getProfileVersion(),
                           config.getProfileID(),
                           config.getProfileVersion(),
                           lastBundleExtracted));

               if (!config.isValid()) {
                  AppLogger.info(TAG, "invalid bundle profile");
                  return;
               } else if (!lastBundleExtracted.equals(bundleKey(config.getProfileID(), config.getProfileVersion()
               ))) {
                  status = copyFilesToCustom(true,true);
                  if (status == ActivationStatus.SUCCESS) {
                     AppLogger.info(TAG, "using data from bundle");
                     // The key is stored only after copyFilesToCustom succeeds, so a failed apply
                     // is attempted again on the next load.
                     appState.setLastBundleExtracted(bundleKey(config.getProfileID(), config.getProfileVersion()));
                     productUrl = config.getProductUrl();
                     serviceName = config.getServiceName();

                     // This can block the calling thread until the registration thread finishes.
                     ProvisionStatus accurisStatus = awaitAccurisRegistration(config);

                     if (accurisStatus == ProvisionStatus.STATUS_ACCURIS_ALREADY_REGISTERED
                           || accurisStatus == ProvisionStatus.STATUS_ACCURIS_REGISTRATION_SUCCESSFUL
                           || accurisStatus == ProvisionStatus.NONE) {
                        finishActivation(true);
                     } else if (accurisStatus == ProvisionStatus.STATUS_ACCURIS_CONNECTION_ERROR) {
                        // The bundle is marked done even though registration could not connect.
                        // The finally block then skips the IDLE reset and the generic completion
                        // event, because one was sent here.
                        registerPending = true;
                        sendProvisionIntent(ProvisionState.PROVISION_COMPLETED,
                              ActivationStatus.ACCURIS_CONNECTION_ERROR);
                     } else {
                        // other registration outcomes leave the bundle marked as done without a completion event
                        registerPending = true;
                        return;
                     }
                  }
               } else {
                  status = ActivationStatus.SUCCESS;
                  AppLogger.info(TAG, "using existing app data");
               }
            }
         } else {
            // Reached when no non-empty profile is present. An extract failure logs nothing and
            // also leaves INTERNAL_ERROR.
            AppLogger.error(TAG, "Failed to unzip");
         }
      } finally {
         // With registration pending, the state is left as copyFilesToCustom set it and no
         // PROVISION_COMPLETED is sent from here.
         if (registerPending){
            this.bundleState = ResultState.SUCEEDED;
         } else {
            stateMachine.setState(UpdateState.IDLE);
            sendProvisionIntent(ProvisionState.PROVISION_COMPLETED, status);

            if (status == ActivationStatus.SUCCESS) {
               this.bundleState = ResultState.SUCEEDED;
            } else {
               AppLogger.error(TAG, "failed to load bundle");
               this.bundleState = ResultState.FAILED;
            }
         }

      }

      // Runs only when the try block finishes without returning, so the early returns above skip
      // these counts.
      int recordCount = RecordStore.getInstance(context).getRecordCount();
      int updateCount = RecordStore.getUpdateInstance(context).getRecordCount();
      AppLogger.info(
            TAG,
            String.format("valid config: %s record count = %d update record count = %d",
                  Boolean.toString(ConfigManager.getInstance(context).isValid()),
                  recordCount,
                  updateCount));

      AppLogger.info(TAG, "loadFromBundle returned: " + status.toString());
   }

   /**
    * Completion callback for the download. On success, it unpacks and prunes the configs if a
    * profile came down, loads the update configuration, runs registration, then applies it with
    * the directory and policy flags from downloadResult. Any other status records an activation
    * error and sends a NotActivated record. An invalid configuration keeps INTERNAL_ERROR.
    */
   public final void onDownloadStatusNotify(DownloadStatus status) {

      ActivationStatus profileApplyStatus = ActivationStatus.INTERNAL_ERROR;
      boolean cancelProvision = false;

      AppLogger.info(TAG, "Download Status: " + status.toString());
      switch(status) {
         case DOWNLOAD_SUCCESSFUL:
         {
            ConfigManager updateConfig = ConfigManager.getUpdateInstance(context);
            // Unpack errors are only logged. The loadConfig and validity check that follow decide
            // whether the download is usable.
            try {
               if (downloadResult.hasProfile()) {
                  unpackConfigs(updateConfig, getCustomConfigDir()
                        .getPath());
                  syncConfigFiles(updateConfig);
               }
            } catch(Exception e) {
               AppLogger.error(TAG, "Exception: ", e.getMessage());
            }

            updateConfig.loadConfig();
            if (!updateConfig.isValid()) {
               AppLogger.error(TAG, "invalid configuration found!!");
               cancelProvision = false;
               // Not cancelled, so the failure handling below runs, including UPDATE_PENDING with
               // backoff for a queued update.
               break;
            } else {
               productUrl = updateConfig.getProductUrl();
               serviceName = updateConfig.getServiceName();
            }

            ProvisionStatus registrationStatus = awaitAccurisRegistration(updateConfig);

            if (registrationStatus == ProvisionStatus.STATUS_ACCURIS_ALREADY_REGISTERED
                  || registrationStatus == ProvisionStatus.STATUS_ACCURIS_REGISTRATION_SUCCESSFUL
                  || registrationStatus == ProvisionStatus.NONE) {
               boolean directories = false;
               boolean blacklist = false;
               directories = downloadResult.hasDirectory();
               blacklist = downloadResult.hasPolicy();
               downloadResult.hasProfile();
               profileApplyStatus = copyFilesToCustom(directories, blacklist);

            } else {
               // A failed registration cancels the run: the state goes to IDLE and no completion
               // event is broadcast.
               cancelProvision = true;
               AppLogger.error(TAG, "Registration has failed");
               break;
            }
         }
         break;
         case DOWNLOAD_FAILED:
         {
            // The offline case maps to NO_INTERNET_CONNECTION. Control then falls into default, so
            // the error record is sent for DOWNLOAD_FAILED as well.
            if (stateMachine.state == UpdateState.OFFLINE) {
               profileApplyStatus = ActivationStatus.NO_INTERNET_CONNECTION;
            }
         }
         default:
            AppLogger.error(TAG, "Failed to download");
            engine.recordActivationError();
            // "0.000" goes in as the profile version and the stored profileVersion goes in as the
            // version argument. sendActivationRecord drops it in update mode.
            sendActivationRecord(profileId, "0.000", pin, profileVersion,
                  "NotActivated");
            break;
      }

      if (cancelProvision) {
         stateMachine.setState(UpdateState.IDLE);
      } else {
         if (profileApplyStatus == ActivationStatus.SUCCESS) {
            AppLogger.info(TAG, "provisioned successfully");
            AppLogger.info(TAG, "The next update will run after  24 hours");
            // finishActivation runs before the IDLE change, so a certificate-pending broadcast
            // goes out ahead of the completion event.
            finishActivation(false);
            stateMachine.setState(UpdateState.IDLE);
         } else {
            if (stateMachine.updateQueued) {
               stateMachine.setState(UpdateState.UPDATE_PENDING);
               increaseRetryDelay();
            } else {
               stateMachine.setState(UpdateState.IDLE);
            }
         }

         // The state is settled before this broadcast, so a listener that calls
         // getLastProvisionStatus gets the mapped lastResult.
         sendProvisionIntent(ProvisionState.PROVISION_COMPLETED, profileApplyStatus);

         if (profileApplyStatus == ActivationStatus.SUCCESS) {
            if (restartOnSuccess) {
               // The restart comes after the completion event and only when the caller asked for
               // it through doProvision.
               engine.restart();
            }
         }
      }

   }

   public final void registerLocationListener() {

      EventCenter bcr = EventCenter.getInstance();
      // Called once from the constructor. A second call would subscribe the same listener again.
      bcr.subscribe(OMLocationEvent.class, locationListener);
   }

   public final void registerLocationRequest() {
      EventCenter bcr = EventCenter.getInstance();
      // Broadcasts a location request. activate and loadActivationData call this before
      // provisioning.
      bcr.broadcast(new OMLocationRequestEvent(0, 0, true));
   }

   /**
    * Retries registration using the installed configuration, refreshing productUrl and serviceName
    * first. The checks match checkAccurisRegistration, but this uses its own thread field and
    * ProvisionTask, leaves accurisRegistering and provisionSource alone, and returns without
    * waiting.
    */
   public final ProvisionStatus retryPendingRegistration() {
      AppLogger.info(TAG,"process pending registration");
      ConfigManager config = ConfigManager.getInstance(context);
      productUrl = config.getProductUrl();
      serviceName = config.getServiceName();
      ProvisionStatus result;

      if (config.isAccurisFilePresent()) {
         if (!config.isAccurisExtensionValid()) {
            result = ProvisionStatus.STATUS_INTERNAL_ERROR;
         } else if (AccurisActivation.isRegistered()) {
            AppLogger.info(TAG, "already registered with accuris");
            result = ProvisionStatus.STATUS_ACCURIS_ALREADY_REGISTERED;
         } else if (stateMachine.state == UpdateState.OFFLINE) {
            AppLogger.error(TAG,"not online");
            result = ProvisionStatus.STATUS_ACCURIS_CONNECTION_ERROR;
         } else {
            if (retryRegThread == null || !retryRegThread.isAlive()) {
               ProvisionTask provisionTask = new ProvisionTask(this, config);
               retryRegThread = new SafeThread(provisionTask, "OM.ProvisionMgr.RetryReg");
               retryRegThread.start();
            }

            result  = ProvisionStatus.STATUS_ACCURIS_REGISTRATION_IN_PROGRESS;
         }
      } else {
         result = ProvisionStatus.NONE;
      }

      return result;
   }

   /**
    * Stores the stage and result before broadcasting, so getLastProvisionStatus already reflects
    * them when listeners run. The force-auto-connect flag is read from the installed configuration
    * on every call.
    */
   public final void sendProvisionIntent(ProvisionState state,
         ActivationStatus result) {
      lastIntent = state;
      lastResult = result;
      boolean forceAutoConnect = ConfigManager.getInstance(context).hasForceAutoConnectDir();
      OMProvisionEvent provisionEvent = new OMProvisionEvent(state, result, forceAutoConnect);
      EventCenter.getInstance().broadcast(provisionEvent);
   }
}
