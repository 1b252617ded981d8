/*
 * Registers the device with the Accuris service through the shared RegistrationClient and turns
 * the result into an ActivationStatus. register is synchronized on the class, so only one
 * registration runs at a time. It returns success at once if the client already reports a
 * registration; otherwise it registers with the SMS code, host, realm and optional user agent from
 * the ConfigManager. On success it copies the issued username and password into SettingsManager
 * and turns off account settings in ApplicationPrefs. URL and encoding errors become an error
 * status instead of propagating.
 */
package za.velretro.com.Update;

import android.content.Context;

import com.registration.sdk.NotRegisteredException;
import com.registration.sdk.RegistrationClient;
import com.registration.sdk.RegistrationStatus;
import com.registration.sdk.UsernamePassword;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;

import za.velretro.com.Util.App;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.StringUtils;
import za.velretro.com.config.ApplicationPrefs;
import za.velretro.com.config.ConfigManager;
import za.velretro.com.config.SettingsManager;

final class AccurisActivation
{
  /**
   * One client instance, shared by register and isRegistered.
   */
  private static RegistrationClient client = new RegistrationClient();
  private static String tag = "OM.AccurisManager";
  /**
   * Status returned by the latest registration attempt made in register.
   */
  private static RegistrationStatus registrationStatus;
  /**
   * Config from the latest register call, used to build the settings prefix for the credentials.
   */
  private static ConfigManager config;

  static synchronized ActivationStatus register(ConfigManager paramConfigManager)
  {
    // Stored before anything else, so the success branch can read it.
    config = paramConfigManager;
    ActivationStatus localActivationStatus = ActivationStatus.NONE;
    try
    {
      // keeps the UnsupportedEncodingException handler valid
      if (false)
        throw (UnsupportedEncodingException) null;

      // An existing registration short-circuits: the client's register is not called, and stored
      // credentials are left as they are.
      if (client.checkIfRegistered(App.getContext()))
      {
        AppLogger.i(tag, "already registered with accuris");
        localActivationStatus = ActivationStatus.ACCURIS_REGISTRATION_SUCCESSFUL;
      }
      else
      {
        String str1 = paramConfigManager.getSmsCode();
        String str2 = paramConfigManager.getHost();
        String str3 = paramConfigManager.getRealm();
        String str4 = paramConfigManager.getUserAgent();
        Context localContext = App.getContext();
        RegistrationStatus localRegistrationStatus;
        // A null or empty user agent selects the four-argument register overload.
        if (StringUtils.isNullOrEmpty(str4))
          localRegistrationStatus = client.register(localContext, str1, str2, str3);
        else
          localRegistrationStatus = client.register(localContext, str1, str2, str3, str4);
        AppLogger.i(tag, "Accuris Registration Status: " + String.valueOf(localRegistrationStatus));
        registrationStatus = localRegistrationStatus;
        // REGISTRATION_FAILED_NO_SUBSCRIPTION maps to an authorization failure, and any status not
        // listed falls to the default error.
        switch (registrationStatus)
        {
        case REGISTRATION_SUCCESSFUL:
          localActivationStatus = ActivationStatus.ACCURIS_REGISTRATION_SUCCESSFUL;
          try
          {
            Context localAppContext = App.getContext();
            SettingsManager localSettingsManager = SettingsManager.getInstance(localAppContext);
            UsernamePassword localUsernamePassword = client.getUsernamePassword(localAppContext);
            String str5 = "";
            String str6 = "";
            // the account name is split into user and domain at '@'
            int k = localUsernamePassword.username.indexOf('@');
            // With no '@', or with one at index 0, the user and domain both stay blank;
            // "user@realm" gives "user" and "realm".
            if (k > 0)
            {
              str5 = localUsernamePassword.username.substring(0, k);
              str6 = localUsernamePassword.username.substring(k + 1);
            }
            // The prefix comes from SettingsManager for the stored config; the password is saved
            // separately on the next line.
            localSettingsManager.setCredentials(localSettingsManager.getPrefix(config), str5, str6, true);
            localSettingsManager.setPassword(localUsernamePassword.password);
            // Account settings are switched off once the credentials come from registration.
            ApplicationPrefs.getInstance(localAppContext).enableAccountSettings(false);
          }
          catch (NotRegisteredException localNotRegisteredException)
          {
            // The status falls back to an error even though the client reported success.
            localActivationStatus = ActivationStatus.ACCURIS_REGISTRATION_ERROR;
            AppLogger.e(tag, "NotRegisteredException: " + localNotRegisteredException.getMessage());
          }
          break;
        case NO_SIM_CARD_PRESENT:
          localActivationStatus = ActivationStatus.ACCURIS_NO_SIM_CARD_PRESENT;
          break;
        case SMS_SEND_ERROR:
          localActivationStatus = ActivationStatus.ACCURIS_SMS_SEND_ERROR;
          break;
        case REGISTRATION_FAILED_NO_SUBSCRIPTION:
          localActivationStatus = ActivationStatus.ACCURIS_AUTHORIZATION_FAILED;
          break;
        default:
          localActivationStatus = ActivationStatus.ACCURIS_REGISTRATION_ERROR;
          break;
        }
      }
      // Only the log level and message depend on the outcome; the status is returned either way.
      if (localActivationStatus == ActivationStatus.ACCURIS_REGISTRATION_SUCCESSFUL)
        AppLogger.i(tag, "Service activation successful");
      else
        AppLogger.e(tag, "Error in activating the service");
    }
    catch (MalformedURLException localMalformedURLException)
    {
      // Exception types other than these two are not caught here and reach the caller.
      AppLogger.e(tag, "MalformedURLException: " + localMalformedURLException.getMessage());
      localActivationStatus = ActivationStatus.ACCURIS_REGISTRATION_ERROR;
    }
    catch (UnsupportedEncodingException localUnsupportedEncodingException)
    {
      AppLogger.e(tag, "UnsupportedEncodingException: " + localUnsupportedEncodingException.getMessage());
      localActivationStatus = ActivationStatus.ACCURIS_REGISTRATION_ERROR;
    }
    return localActivationStatus;
  }

  /**
   * Not synchronized, so it can run while register is in progress; it logs only when a
   * registration exists.
   */
  public static boolean isRegistered()
  {
    if (client.checkIfRegistered(App.getContext()))
    {
      AppLogger.i(tag, "already registered with accuris");
      return true;
    }
    return false;
  }

}
