/*
 * Checks, after a client-started Wi-Fi connection comes online, whether the stored account may use
 * the service, and acts on the server's answer. initialize stores the context and subscribes a
 * ConnectionEventListener, which forwards connectivity events to onConnectionEvent.
 * onConnectionEvent calls doAuthorization, which builds a query URL and sends it through an
 * AuthorizationRequest; that request's HTTP callback hands a 200 body back to
 * handleAuthorizationResponse. An authorized answer may ask for a profile switch, which registers
 * this object for provisioning callbacks and starts provisioning. A rejection shows a
 * non-cancelable dialog and disconnects the active network, and resetAuthorization closes each
 * flow.
 */
package za.velretro.com.Update;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import za.velretro.com.ProvisionCallbackAdapter;
import za.velretro.com.R;
import za.velretro.com.Ui.notifications.ButtonType;
import za.velretro.com.Ui.notifications.NotificationBuilder;
import za.velretro.com.Ui.notifications.NotificationButton;
import za.velretro.com.Ui.notifications.Message2;
import za.velretro.com.Ui.notifications.NotificationMode;
import za.velretro.com.Ui.notifications.NotificationsManager;
import za.velretro.com.Ui.notifications.ResourceKey;
import za.velretro.com.bus.EventCenter;
import za.velretro.com.config.ApplicationPrefs;
import za.velretro.com.config.AuthorizationResponse;
import za.velretro.com.config.ConfigManager;
import za.velretro.com.conn.ConnectionEventType;
import za.velretro.com.conn.ConnectionManager;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.events.OMConnectivityEvent;
import za.velretro.com.events.OMProvisionEvent;
import za.velretro.com.netassess.NetworkService;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.CredentialHelper;
import za.velretro.com.Util.StoragePaths;
import za.velretro.com.Util.StringUtils;

public final class AuthorizationManager
  extends ProvisionCallbackAdapter
{
  /**
   * Created lazily by getInstance; initialize must still be called before any method that reads
   * context.
   */
  private static AuthorizationManager instance = null;
  /**
   * Null until initialize runs; every prefs, config and connection lookup in this class goes
   * through it.
   */
  Context context;
  /**
   * Last result and stage reported by a provisioning callback; resetAuthorization returns both to
   * NONE.
   */
  private ActivationStatus result = ActivationStatus.NONE;
  private ProvisionState operationState = ProvisionState.NONE;
  /**
   * Outcome of the latest parsed server answer; it starts as Pending and resetAuthorization leaves
   * it unchanged, so it keeps the last answer across reconnects.
   */
  AuthorizationState authorizationResult = AuthorizationState.Pending;
  
  private AuthorizationManager()
  {
    AppLogger.info("OM.AuthorizationManager", String.format("Authorizationmanager instance %d", new Object[] { Integer.valueOf(hashCode()) }));
  }
  
  /**
   * Ends an authorization or profile-switch flow: stops provisioning notifications to this object
   * and clears the recorded provisioning state. Called on HTTP failures, Wi-Fi disconnects,
   * completed provisioning and any switch that is skipped or refused.
   */
  final void resetAuthorization()
  {
    this.provisionCallbacks.unregister();
    AppLogger.info("OM.AuthorizationManager", "unregistered ProvisionManager notifications");
    this.result = ActivationStatus.NONE;
    this.operationState = ProvisionState.NONE;
  }
  
  /**
   * A null stream is ignored and a close failure is only logged, so callers in finally blocks
   * never get an exception from here.
   */
  static void closeStream(InputStream paramInputStream)
  {
    if (paramInputStream != null) {
      try
      {
        paramInputStream.close();
      }
      catch (IOException localIOException)
      {
        AppLogger.error("OM.AuthorizationManager", "IOException: ", localIOException.getMessage());
      }
    }
  }
  
  /**
   * Parses the XML body of a 200 reply and branches on it; a parse error logs and returns without
   * touching authorizationResult.
   */
  static void handleAuthorizationResponse(AuthorizationManager paramAuthorizationManager, String paramString)
  {
    AuthorizationResponse localAuthorizationResponse = new AuthorizationResponse();
    ByteArrayInputStream localByteArrayInputStream = null;
    try
    {
      // getBytes uses the platform default charset to turn the body back into bytes for readXML.
      localByteArrayInputStream = new ByteArrayInputStream(paramString.getBytes());
      localAuthorizationResponse.readXML(localByteArrayInputStream);
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      AppLogger.error("OM.AuthorizationManager", "Error parsing authorizationResponse");
      return;
    }
    finally
    {
      // Runs on the normal path and also on the early return from the catch.
      closeStream(localByteArrayInputStream);
    }
    AppLogger.info("OM.AuthorizationManager", localAuthorizationResponse.toString());
    if (localAuthorizationResponse.isAuthorized())
    {
      AppLogger.info("OM.AuthorizationManager", "authorization success, checking for profile switch");
      paramAuthorizationManager.authorizationResult = AuthorizationState.Authorized;
      String str2 = localAuthorizationResponse.getAction();
      // Authorized with no action: the result stays Authorized and no reset happens here, so the
      // provisioning callbacks are left as they were.
      if (StringUtils.isNullOrEmpty(str2))
      {
        AppLogger.info("OM.AuthorizationManager", "profile switch not required");
        return;
      }
      // Only the action "switch", in any letter case, starts a profile change. For example,
      // "SWITCH" matches, while any other non-empty action falls through to the reset below.
      if (str2.equalsIgnoreCase("switch"))
      {
        paramAuthorizationManager.authorizationResult = AuthorizationState.AuthorizedSwitchProfile;
        String str3 = localAuthorizationResponse.getProfileId();
        String str4 = localAuthorizationResponse.getPin();
        String str5;
        // Only whether the PIN is set is logged, never its value.
        if (StringUtils.isNullOrEmpty(str4)) {
          str5 = "empty";
        } else {
          str5 = "not empty";
        }
        AppLogger.info("OM.AuthorizationManager", String.format("profile switch: new ProfileId=%s, Pin=%s", new Object[] { str3, str5 }));
        // Registration must come before switchProfile so that the provisioning it starts reports
        // back to onProvisionCallback, which resets once provisioning completes.
        paramAuthorizationManager.provisionCallbacks.register(paramAuthorizationManager);
        AppLogger.info("OM.AuthorizationManager", "registered ProvisionManager notifications");
        paramAuthorizationManager.switchProfile(str3, str4);
        return;
      }
      AppLogger.info("OM.AuthorizationManager", "profile switch not required - authorization complete");
      paramAuthorizationManager.resetAuthorization();
      return;
    }
    AppLogger.info("OM.AuthorizationManager", "authorization rejected with action ", localAuthorizationResponse.getAction());
    paramAuthorizationManager.authorizationResult = AuthorizationState.Rejected;
    // A failure to show the dialog is logged and does not stop the disconnect below.
    try
    {
      NotificationBuilder localNotificationBuilder = new NotificationBuilder(new ResourceKey("Authorization_Action"), NotificationMode.Dialog).addMessage(new Message2(R.string.unauthorized_access_msg, new Object[0])).addButton(new NotificationButton(ButtonType.Accept, android.R.string.ok)).setCancelable(false);
      NotificationsManager.getInstance().postNotification(localNotificationBuilder, null);
    }
    catch (Exception localException1)
    {
      localException1.printStackTrace();
      AppLogger.error("OM.AuthorizationManager", "Error showing deactivation message");
    }
    ConnectionManager localConnectionManager = ConnectionManager.getInstance(paramAuthorizationManager.context);
    WiFiNetwork localWiFiNetwork = NetworkService.getInstance().getActiveNetwork();
    // A disconnect is only requested when a network is reported active; otherwise the step is
    // logged and skipped.
    if (localWiFiNetwork != null)
    {
      AppLogger.info("OM.AuthorizationManager", "disconnecting from network " + localWiFiNetwork.ssid);
      localConnectionManager.disconnect(ConnectionEventType.NONE);
      return;
    }
    AppLogger.error("OM.AuthorizationManager", "network is null, will not call disconnect");
  }
  
  /**
   * Returns the one shared instance, building it on the first call.
   */
  public static AuthorizationManager getInstance()
  {
    if (instance == null) {
      instance = new AuthorizationManager();
    }
    return instance;
  }
  
  /**
   * Sends the authorization query only if the app is activated (state 0 is logged as not
   * activated) and credentials are stored. Otherwise it returns and waits for the next qualifying
   * connection. A URL encoding failure also ends the attempt after logging.
   */
  protected final void doAuthorization()
  {
    int i;
    if (ApplicationPrefs.getInstance(this.context).getAppActivatedState() == 0)
    {
      AppLogger.error("OM.AuthorizationManager", "application not activated");
      i = 0;
    }
    else if (!CredentialHelper.areCredentialsSet(this.context))
    {
      AppLogger.error("OM.AuthorizationManager", "account information missing");
      i = 0;
    }
    else
    {
      i = 1;
    }
    if (i == 0)
    {
      AppLogger.error("OM.AuthorizationManager", "prerequisites not met. Will check user authorization on next connection.");
      return;
    }
    String str2 = CredentialHelper.getFormattedNai(this.context);
    String str4 = ConfigManager.getInstance(this.context).getProfileID();
    String str3;
    try
    {
      str3 = getAuthorizationUrl(str4, str2);
    }
    catch (UnsupportedEncodingException localUnsupportedEncodingException)
    {
      AppLogger.error("OM.AuthorizationManager", "error formatting URL parameters");
      localUnsupportedEncodingException.printStackTrace();
      return;
    }
    // A new request object is made for each attempt, and its callback receives the reply. Response
    // logging is turned off before sending, which keeps the reply body out of the HTTP client's
    // log.
    AuthorizationRequest localAuthorizationRequest = new AuthorizationRequest(this, StoragePaths.appTag);
    localAuthorizationRequest.getHttpClient().setLogResponseData(false);
    localAuthorizationRequest.sendHttpRequest(str3, 0, null);
  }
  
  public final AuthorizationState getAuthorizationResult()
  {
    return this.authorizationResult;
  }
  
  /**
   * Appends the URL-encoded profile ID and username, plus the target_class resource string, to the
   * configured base URL. For profile "12 3" and user "a@b" the query starts
   * "?profileid=12+3&username=a%40b&targetplatform=Android&targetclass=".
   */
  protected final String getAuthorizationUrl(String paramString1, String paramString2)
    throws UnsupportedEncodingException
  {
    String str = String.format("?profileid=%s&username=%s&targetplatform=Android&targetclass=%s", new Object[] { URLEncoder.encode(paramString1, "UTF-8"), URLEncoder.encode(paramString2, "UTF-8"), this.context.getString(R.string.target_class) });
    return ConfigManager.getInstance(this.context).getAuthorizationUrl() + str;
  }
  
  /**
   * Each call stores the context and adds a new connectivity subscription.
   */
  public final void initialize(Context paramContext)
  {
    this.context = paramContext;
    EventCenter.getInstance().subscribe(OMConnectivityEvent.class, new ConnectionEventListener(this, (byte)0));
    AppLogger.info("OM.AuthorizationManager", "Initialized Authorizationmanager");
  }
  
  /**
   * Only Wi-Fi events matter here. Coming online over a network the connection manager recognises,
   * on a connection the client itself started, triggers authorization, and a Wi-Fi disconnect ends
   * any running flow. Other states and network types do nothing.
   */
  public final void onConnectionEvent(OMConnectivityEvent paramOMConnectivityEvent)
  {
    switch (paramOMConnectivityEvent.getConnectionState())
    {
    case ONLINE: 
      if (paramOMConnectivityEvent.getNetworkType().equals("wifi"))
      {
        ConnectionManager localConnectionManager = ConnectionManager.getInstance(this.context);
        if ((localConnectionManager.isConnectedToiPassNetwork()) && (localConnectionManager.isClientInitiatedConnection()))
        {
          doAuthorization();
          break;
        }
        AppLogger.debug("OM.AuthorizationManager", "non-iPass network or inherited connection - skipped user authorization check");
      }
      break;
    case DISCONNECTED: 
      if (paramOMConnectivityEvent.getNetworkType().equals("wifi")) {
        resetAuthorization();
      }
      break;
    default: 
      break;
    }
  }
  
  /**
   * Records each provisioning update. Once provisioning completes, whatever its result, the
   * outcome is logged and the flow is reset, which unregisters these callbacks and sets both
   * fields back to NONE. The event is still passed on to the base adapter afterwards.
   */
  @Override
  public final void onProvisionCallback(OMProvisionEvent paramOMProvisionEvent)
  {
    this.operationState = paramOMProvisionEvent.getOperationState();
    this.result = paramOMProvisionEvent.getResult();
    if (this.operationState == ProvisionState.PROVISION_COMPLETED)
    {
      switch (this.result)
      {
      case SUCCESS: 
        AppLogger.info("OM.AuthorizationManager", "profile replaced successfully");
        break;
      case SERVER_ERROR: 
        AppLogger.info("OM.AuthorizationManager", "server error");
        break;
      case NO_INTERNET_CONNECTION: 
        AppLogger.info("OM.AuthorizationManager", "no internet connection");
        break;
      // All three invalid-input results share one error log.
      case INVALID_PROFILEID: 
      case INVALID_PROFILE_MODE: 
      case INVALID_PIN: 
        AppLogger.error("OM.AuthorizationManager", "error - invalid profileid/pin");
        break;
      default: 
        AppLogger.error("OM.AuthorizationManager", "unknown error - ", this.result);
        break;
      }
      resetAuthorization();
    }
    else if (this.operationState == ProvisionState.DOWNLOADED_RESOURCES)
    {
      AppLogger.info("OM.AuthorizationManager", "downloading profile");
    }
    super.onProvisionCallback(paramOMProvisionEvent);
  }
  
  /**
   * Starts provisioning of the given profile unless it matches the current one ignoring case; for
   * example, "ABC" against current "abc" is skipped with a reset.
   */
  protected final void switchProfile(String paramString1, String paramString2)
  {
    ConfigManager localConfigManager = ConfigManager.getInstance(this.context);
    if (localConfigManager.getProfileID().compareToIgnoreCase(paramString1) == 0)
    {
      AppLogger.info("OM.AuthorizationManager", "not switching profile - current profile and configured profile are same");
      resetAuthorization();
      return;
    }
    try
    {
      ProvisionStatus localProvisionStatus = ProvisionManager.getInstance(this.context).doProvision(paramString1, paramString2, null, localConfigManager.isTestProfile(), null, false);
      // While provisioning is in progress, the flow stays registered and ends later in
      // onProvisionCallback.
      if (localProvisionStatus == ProvisionStatus.STATUS_PROVISION_IN_PROGRESS)
      {
        AppLogger.info("OM.AuthorizationManager", "provisioning in progress");
        return;
      }
      // Busy and not-possible statuses bring no completion callback to close this flow, so it
      // resets now.
      if (localProvisionStatus == ProvisionStatus.STATUS_BUSY)
      {
        AppLogger.info("OM.AuthorizationManager", "a provisioning is already in progress");
        resetAuthorization();
        return;
      }
      if (localProvisionStatus == ProvisionStatus.STATUS_NOT_POSSIBLE)
      {
        AppLogger.error("OM.AuthorizationManager", "provisioning failed - " + localProvisionStatus);
        resetAuthorization();
        return;
      }
      // Any other status is only logged, and the callbacks stay registered.
      AppLogger.info("OM.AuthorizationManager", "provisioning status - " + localProvisionStatus);
      return;
    }
    catch (Exception localException)
    {
      // An exception leaves the callbacks registered until the next Wi-Fi disconnect or completed
      // provisioning resets them.
      AppLogger.error("OM.AuthorizationManager", "error downloading profile, will try on next connection");
      localException.printStackTrace();
    }
  }
}
