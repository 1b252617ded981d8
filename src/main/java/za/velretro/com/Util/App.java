/*
 * Application class that owns process-wide state and runs startup. onCreate works out whether it
 * runs in the main process and sets up logging and its level. Only in the main process does it
 * re-extract the bundled configuration after a version change, create the core singletons in a
 * fixed order and start a background init thread. Static fields such as the context, package name
 * and cached keys are filled in onCreate, so their getters return null before it runs. Foreground
 * tracking pairs setActivityVisibility, which delays going to background with a 2-second timer,
 * with setAppVisibilityState, which notifies listeners and broadcasts the change.
 */
package za.velretro.com.Util;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import com.evtavia.rtn.MessagingClient;

import za.velretro.com.R;
import za.velretro.com.Ui.CaptivePortalHandler;
import za.velretro.com.Ui.notifications.NotificationsManager;
import za.velretro.com.analytics.Analytics;
import za.velretro.com.analytics.AnalyticsDimension;
import za.velretro.com.bus.EventCenter;
import za.velretro.com.bus2.BootCompletedReceiver;
import za.velretro.com.cert.CertManager;
import za.velretro.com.components.ComponentManager;
import za.velretro.com.config.ApplicationPrefs;
import za.velretro.com.config.ConfigManager;
import za.velretro.com.config.ConfigOrigin;
import za.velretro.com.config.DirectoryRecord;
import za.velretro.com.config.ProfileScope;
import za.velretro.com.config.SettingsManager;
import za.velretro.com.conn.ConnectionManager;
import za.velretro.com.conn.wlan.WifiUtil;
import za.velretro.com.dispatch.EventManager;
import za.velretro.com.dispatch.GenericEvent;
import za.velretro.com.eventactions.EventActionsManager;
import za.velretro.com.events.AppVisibilityEvent;
import za.velretro.com.events.OMBootCompletedEvent;
import za.velretro.com.GCM.PushRegistrar;
import za.velretro.com.netassess.NetworkService;
import za.velretro.com.networkassess.NetworkAssessHelper;
import za.velretro.com.provision.ClientInitializer;
import za.velretro.com.service.ServiceLocator;
import za.velretro.com.accumulator.Accumulator;
import za.velretro.com.accumulator.AccumulatorRegistry;
import za.velretro.com.Update.AuthorizationManager;
import za.velretro.com.Update.ProvisionManager;

public class App extends Application
{
    /**
     * Read once in the static initializer, so it stays fixed for the life of the process.
     */
    private static final int androidSdkVersion;
    static Context appContext;
    private static String hsfGoogleApiKey;
    private static String lastOnnetSentCal;
    private static String packageName;
    /**
     * Created in the static initializer with the no-argument Handler constructor, so it posts to
     * the looper of the thread that first loads this class.
     */
    private static Handler mainHandler;
    private boolean accountsDisplayed;
    private BootCompletedReceiver eventListener;
    /**
     * A raw list guarded by synchronizing on itself; add, remove and the snapshot in
     * notifyAppInForeground all take that lock.
     */
    private List foregroundListeners;
    private PushRegistrar gcmManager;
    private boolean guiDisplayed;
    private NotificationManager notificationManager;
    private RestartHandler restarter;
    private boolean splashDisplayed;
    /**
     * Set true at the end of onCreate and cleared by setStartupDone.
     */
    private boolean startup;

    public App()
    {
        startup = false;
        guiDisplayed = false;
        accountsDisplayed = false;
        splashDisplayed = false;
        foregroundListeners = new ArrayList();
        restarter = new RestartHandler(this, (byte)0);
    }

    static
    {
        androidSdkVersion = android.os.Build.VERSION.SDK_INT;
        mainHandler = new Handler();
    }

    /**
     * Called from onCreate only when this is not the first launch.
     */
    final void migrateData()
    {
        DataMigrator.getInstance(getApplicationContext()).handleDataMigration();
    }

    private void logStartupInfo()
    {
        // Builds one log line from the version name, the internal version resource and the config
        // profile ID, then writes one line per directory record.
        String s = (new StringBuilder()).append("OM started Version: ").append(getProductVersion(getApplicationContext())).toString();
        String s1 = (new StringBuilder()).append(s).append(" [").append(getString(R.string.ipass_internal_version_number)).append("]; ").toString();
        String s2 = (new StringBuilder()).append("Profile: ").append(ConfigManager.getInstance(getApplicationContext()).getProfileID()).toString();
        AppLogger.info("OM.App", s1 + s2);
        for (DirectoryRecord dr : (ArrayList<DirectoryRecord>) ConfigManager.getInstance(getApplicationContext()).getDirectoryList()) {
            String dirFileName = dr.getDirFileName();
            AppLogger.info("OM.App", (new StringBuilder()).append(" Directory ID: ").append(dr.getDirectoryId()).append(" Directory File Name").append(dirFileName).toString());
        }
    }

    private void notifyAppInForeground()
    {
        // Copy under the lock so listeners can (un)register while being notified
        List list = new ArrayList();
        synchronized (foregroundListeners)
        {
            list.addAll(foregroundListeners);
        }
        // Listeners run outside the lock on the snapshot, so one added or removed during this loop
        // takes effect only on the next notification.
        for (Iterator iterator = list.iterator(); iterator.hasNext(); ((ForegroundListener)iterator.next()).onAppInForeground()) { }
    }

    public static int getAndroidSdkVersion()
    {
        return androidSdkVersion;
    }

    public static Context getContext()
    {
        return appContext;
    }

    /**
     * Tries the telephony device ID first and falls back to the Wi-Fi MAC address when that ID is
     * null or there is no TelephonyManager. Any exception, including the one from a null context
     * before onCreate, is logged, and the value read so far is returned, which may be null.
     */
    public static String getDeviceIdentifier()
    {
        String s = null;
        try
        {
            TelephonyManager telephonymanager = (TelephonyManager)getContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonymanager != null)
            {
                s = telephonymanager.getDeviceId();
            } else
            {
                s = null;
            }
            if (s == null)
            {
                s = WifiUtil.getMacAddress();
            }
        }
        catch (Exception exception)
        {
            AppLogger.error("OM.App", "Exception: ", exception.getMessage());
            return s;
        }
        return s;
    }

    public static String getHSFGoogleAPIKey()
    {
        return hsfGoogleApiKey;
    }

    public static String getLastOnnetSentCal()
    {
        return lastOnnetSentCal;
    }

    public static Handler getMainHandler()
    {
        return mainHandler;
    }

    /**
     * Returns "unknown" when the package cannot be found.
     */
    public static String getProductVersion(Context context)
    {
        String s;
        try
        {
            s = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException namenotfoundexception)
        {
            return "unknown";
        }
        return s;
    }

    /**
     * The app counts as in the foreground as long as the background timer started by
     * setActivityVisibility(false) has not fired.
     */
    public static boolean isAppInForeground()
    {
        return !VisibilityTimerHolder.timerExpired;
    }

    public static boolean isBranded()
    {
        // Lowercased with Locale.ENGLISH so the comparison does not change with the device locale;
        // packageName is null until onCreate sets it.
        return !packageName.toLowerCase(Locale.ENGLISH).equals("com.ipass.openmobile");
    }

    /**
     * A null context counts as not a debug build.
     */
    public static boolean isDebugBuild(Context context)
    {
        return context != null && !context.getResources().getBoolean(R.bool.production_build);
    }

    public static boolean isFirstLaunch()
    {
        return ApplicationPrefs.getInstance(getContext()).isFirstLaunch();
    }

    /**
     * In debug builds a false flag raises AssertionError only when the runtime has assertions
     * enabled; in other builds it is only logged at debug level.
     */
    public static void omAssert(Context context, boolean flag, String s)
    {
        if (true == isDebugBuild(context))
        {
            assert flag : (new StringBuilder()).append("Assertion Failure: ").append(s).toString();
            return;
        } else
        {
            if (!flag)
            {
                AppLogger.debug("OM.App", (new StringBuilder()).append("Assertion Failure: ").append(s).toString());
                return;
            }
        }
    }

    /**
     * Called with true when an activity becomes visible and with false when one is hidden.
     */
    public static void setActivityVisibility(boolean flag)
    {
        if (flag)
        {
            // Only a timer that has already fired means the app went to the background, so
            // foreground is announced only in that case.
            if (VisibilityTimerHolder.timerExpired)
            {
                setAppVisibilityState(appContext, true);
            }
            // Cancels any pending background check. For example, if the app is hidden and shown
            // again within 1.5 seconds, the task is cancelled before it fires and no visibility
            // event is sent.
            if (VisibilityTimerHolder.timerTask != null)
            {
                VisibilityTimerHolder.timerTask.cancel();
            }
            if (VisibilityTimerHolder.timer != null)
            {
                VisibilityTimerHolder.timer.cancel();
            }
            VisibilityTimerHolder.timerExpired = false;
            return;
        }
        // Treat the app as backgrounded only if no activity becomes visible within 2 seconds
        try
        {
            // Each hide creates a new Timer.
            VisibilityTimerHolder.timer = new Timer();
            VisibilityTimerHolder.timerTask = new VisibilityTimerTask();
            VisibilityTimerHolder.timer.schedule(VisibilityTimerHolder.timerTask, 2000L);
        }
        catch(Exception exception)
        {
            AppLogger.error("OM.App", exception.getMessage());
        }
    }

    /**
     * Background sends a local ACTION_OM_BACKGROUNDED broadcast, while foreground notifies the
     * registered listeners through a cast of the application context to App; both then post an
     * AppVisibilityEvent to EventCenter.
     */
    public static void setAppVisibilityState(Context context, boolean flag)
    {
        if (!flag)
        {
            Intent intent = new Intent("za.velretro.com.intent.ACTION_OM_BACKGROUNDED");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } else
        {
            ((App)getContext()).notifyAppInForeground();
        }
        EventCenter.getInstance().broadcast(new AppVisibilityEvent(flag));
    }

    public static void setHSFGoogleAPIKey(String s)
    {
        hsfGoogleApiKey = s;
    }

    public static void setLastOnnetSentCal(String s)
    {
        lastOnnetSentCal = s;
    }

    /**
     * Duplicates are allowed: a listener added twice is notified twice, and remove drops only one
     * occurrence.
     */
    public void addAppInForegroundListener(ForegroundListener foregroundlistener)
    {
        synchronized (foregroundListeners)
        {
            foregroundListeners.add(foregroundlistener);
        }
    }

    /**
     * Notification IDs used in this class: 0 here, 1 in closeSecurityNotification, and 3 when
     * accounts are shown.
     */
    public void closeNotification()
    {
        notificationManager.cancel(0);
    }

    public void closeSecurityNotification()
    {
        notificationManager.cancel(1);
    }

    /**
     * Returns 0 if the package info cannot be read, and logs the value on every call.
     */
    public int getVersionCode()
    {
        Context applicationContext = getApplicationContext();
        int ver = 0;
        try {
            ver = applicationContext.getPackageManager().getPackageInfo(applicationContext.getApplicationInfo().packageName, 0).versionCode;
        } catch (Exception exception) {
            AppLogger.error("OM.App", "Exception: " + exception.getMessage());
        }
        AppLogger.info("OM.App", "Application Data Version:" + ver);
        return ver;
    }

    public boolean isAccountsDisplayed()
    {
        return accountsDisplayed;
    }

    public boolean isGuiDisplayed()
    {
        return guiDisplayed;
    }

    public boolean isStartup()
    {
        return startup;
    }

    public void onAccountsClosed()
    {
        accountsDisplayed = false;
    }

    public void onAccountsDisplayed()
    {
        accountsDisplayed = true;
        notificationManager.cancel(3);
    }

    public void onCloseGui()
    {
        guiDisplayed = false;
    }

    /**
     * Runs in every process of the app; the main-process check decides how much of startup
     * happens.
     */
    @Override
    public void onCreate()
    {
        // Determine whether this is the app's main process
        boolean isMainProcess = false;
        FirstLaunchListener firstListener;
        // A process counts as the main one only if its name is exactly "za.velretro.com" and its pid
        // matches this process.
        for (Iterator iterator = ((ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses().iterator(); iterator.hasNext();)
        {
            ActivityManager.RunningAppProcessInfo runningappprocessinfo = (ActivityManager.RunningAppProcessInfo)iterator.next();
            if (!runningappprocessinfo.processName.equals("za.velretro.com") || runningappprocessinfo.pid != android.os.Process.myPid())
            {
                continue;
            }
            isMainProcess = true;
            break;
        }

        // Stored before super.onCreate, so isBranded already works for anything that runs after
        // this line.
        packageName = getPackageName();
        super.onCreate();
        appContext = getApplicationContext();
        LocaleManager.getInstance().adjustLocale(true);

        AppConfig.setcontext(appContext);
        AppLogger.createInstance(appContext, isMainProcess);
        AppLogger.info("OM.App", (new StringBuilder()).append(">>> onCreate entry: ").append(toString()).toString());
        // Wraps the existing default handler rather than replacing it outright, as SafeThread does.
        SafeThread.installHandler();
        Analytics.setContext(appContext);
        // A log level the user has set wins; otherwise production builds log at INFO and other
        // builds at DEBUG.
        boolean userloglevel = SettingsManager.getInstance(appContext).isUserLogLevelDefined();

        int logLevel;

        AppLogger.getLogLevel();
        if(userloglevel)
        {
            logLevel = SettingsManager.getInstance(appContext).getLogLevel();
            AppLogger.info("OM.App", "UserPref LogLevel=", Integer.toString(logLevel));
        }
        else
        {
            boolean productionBuild = getResources().getBoolean(R.bool.production_build);
            String debug = "ON";
            if(productionBuild)
            {
                debug = "OFF";
            }
            AppLogger.info("OM.App", "debug build=", debug);

            if(productionBuild)
            {
                logLevel = Log.INFO;
            }
            else
            {
                logLevel = Log.DEBUG;
            }
            AppLogger.info("OM.App", "LogLevel to bet set=", Integer.toString(logLevel));

        }
        AppLogger.setLogLevel(logLevel);
        String debugmode = "ON";
        if(!SettingsManager.getInstance(appContext).isDebugging())
        {
            debugmode = "OFF";
        }

        AppLogger.info("OM.App", "debug mode=" + debugmode);

        AppLogger.info("OM.App", String.format("isMainProcess=%s",new Object[]{Boolean.valueOf(isMainProcess)}));
        // Everything up to the end of this block runs only in the main process.
        if(isMainProcess)
        {
            AppLogger.info("OM.App", SettingsManager.getInstance(appContext).toString());

            Context appcontext;
            ApplicationPrefs appprefs;
            appcontext = getApplicationContext();
            appprefs = ApplicationPrefs.getInstance(appcontext);
            // Re-extract the bundled configuration whenever the app version changes
            if(appprefs.getStoredAppVersionCode() != getVersionCode())
            {
                Context context = getContext();
                ConfigManager configd = ConfigManager.getInstance(context);
                // The bundled omclientconfig is extracted straight into the bundle-scope config
                // path; omconfig and partnerconfig go to temporary directories and are handed to
                // OmConfigMigrator.
                String s1 = configd.makeConfigPath(ProfileScope.Bundle, ConfigOrigin.OmClientConfig, "omclientconfig");
                ZipUtil.extractZipResource(R.raw.omclientconfig, s1);
                AppFile appfile = new AppFile(context.getDir("temp_omconfig", 0).getPath());
                ZipUtil.extractZipResource(R.raw.omconfig, (new StringBuilder()).append(appfile.getPath()).append(File.separator).append("omconfig.zip").toString());
                AppFile appfile1 = new AppFile(context.getDir("temp_partnerconfig", 0).getPath());
                ZipUtil.extractZipResource(R.raw.partnerconfig, (new StringBuilder()).append(appfile1.getPath()).append(File.separator).append("partnerconfig.zip").toString());
                OmConfigMigrator.migrateFiles(configd, appfile, appfile1);
                // The config was loaded before the bundle was extracted: load it again with the bundle.
                configd.loadConfig();

                // Stored only after extraction, migration and reload, so if startup stops earlier
                // the block runs again next time.
                appprefs.storeCurrentAppVersionCode();
            }
            String manufacturer;
            String models;
            int currentapi;
            // The captive portal handler is set up only for the matching Samsung devices.
            boolean captiveportal = false;
            manufacturer = Build.MANUFACTURER;
            models = Build.MODEL;
            currentapi = Build.VERSION.SDK_INT;
            // Samsung devices on API 18+ (other than the Galaxy Nexus) need the captive portal handler
            if(manufacturer != null && manufacturer.equalsIgnoreCase("samsung") && currentapi >= 18 && models != null && !models.equalsIgnoreCase("Galaxy Nexus"))
            {
                AppLogger.info("OM.App", models);
                captiveportal = true;
            }

            if(captiveportal)
            {
                (new CaptivePortalHandler()).init();

            }
            // These calls create and initialize the core singletons in this order; several of them
            // discard the returned instance.
            ClientInitializer.getInstance().init();
            NotificationsManager.init();
            EventActionsManager.init();
            gcmManager = PushRegistrar.getInstance();
            gcmManager.initialize(appcontext);
            ServiceLocator.getInitializer();
            NetworkService.getInstance().initialize(appcontext);
            ProvisionManager.getInstance(appcontext);
            ConnectionManager.getInstance(appcontext);
            CertManager.getInstance().initialize(getContext());
            AuthorizationManager.getInstance().initialize(appcontext);
            ComponentManager.getInstance().initialize(appcontext);
            MessagingClient.getInstance(appcontext);
            eventListener = new BootCompletedReceiver(getApplicationContext());

            ServiceLocator.getEventCenter().subscribe(OMBootCompletedEvent.class, eventListener);
            ServiceLocator.getHotspotReportHelper();
            // A first launch reports the scan-notification state and waits for GenericEvent
            // through FirstLaunchListener; later launches migrate data and load the network-assess
            // config.
            if(isFirstLaunch())
            {
                if (SettingsManager.getInstance(getApplicationContext()).getScanNotificationEnableState())
                {
                    Analytics.sendCustomDimension(AnalyticsDimension.NOTIFICATION_STATE.index(), "notification_on");
                } else {
                    Analytics.sendCustomDimension(AnalyticsDimension.NOTIFICATION_STATE.index(), "notification_off");
                }
                firstListener = new FirstLaunchListener(this, GenericEvent.class);
                EventManager.getInstance().attachListener(firstListener);
            }
            else
            {
                migrateData();
                NetworkAssessHelper.getInstance().setConfig();

            }
            (new SafeThread(new InitRunnable(this), "OM.EncryptionUtil")).start();

        }

        // Runs in every process, so the cached keys, the notification manager and
        // NotificationService are available outside the main process too.
        lastOnnetSentCal = ApplicationPrefs.getInstance(appContext).getLastOnNetSentCal();
        hsfGoogleApiKey = ApplicationPrefs.getInstance(appContext).getHSFGoogleAPIKey();
        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        startService(new Intent(this, NotificationService.class));
        logStartupInfo();
        AppLogger.info("OM.App", "<<< onCreate exit");
        // Set last, so isStartup is true only once onCreate has finished.
        startup = true;
    }

    @Override
    public void onLowMemory()
    {
        // The ConnectionInfo accumulator is written out synchronously and then removed from the
        // registry; nothing happens if none is registered.
        Accumulator accumulator = AccumulatorRegistry.getInstance().getAccumulator("ConnectionInfo");
        if(accumulator != null)
        {
            AccumulatorRegistry.getInstance().serializeSync(accumulator);
            AccumulatorRegistry.getInstance().removeAccumulator("ConnectionInfo");
        }
        super.onLowMemory();

        AppLogger.info("OM.App", "onLowMemory");
    }

    public void onShowGui()
    {
        guiDisplayed = true;
        closeNotification();
    }

    @Override
    public void onTerminate()
    {
        super.onTerminate();
        AppLogger.info("OM.App", "onTerminate");
    }

    public void removeAppInForegroundListener(ForegroundListener foregroundlistener)
    {
        synchronized (foregroundListeners)
        {
            foregroundListeners.remove(foregroundlistener);
        }
    }

    public void restart()
    {
        // Delegates to the RestartHandler made in the constructor.
        restarter.restart();
    }

    /**
     * Also records the launch time in settings, whatever the flag; ActivationCompletion subtracts
     * it from the current time to pick its interval bucket.
     */
    public void setSplashDisplayed(boolean flag)
    {
        splashDisplayed = flag;
        SettingsManager.getInstance(getApplicationContext()).setLaunchTime();

    }

    public void setStartupDone()
    {
        // Clears the flag that onCreate sets on its last line.
        startup = false;
    }

    public boolean splashDisplayed()
    {
        return splashDisplayed;
    }

}
