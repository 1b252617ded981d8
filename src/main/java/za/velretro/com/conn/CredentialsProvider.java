package za.velretro.com.conn;

import android.content.Context;

import za.velretro.com.Util.StringUtils;
import za.velretro.com.config.ConfigManager;
import za.velretro.com.config.SettingsManager;
import za.velretro.com.service.ServiceLocator;

/**
 * A credentials provider. Provides the data for an instance of Credentials
 * from the stored settings.
 */
public final class CredentialsProvider {
    private SettingsManager settings;
    private ConfigManager autoConnectSettings;

    /**
     * Both settings sources are bound once here and reused by every call.
     */
    public CredentialsProvider(Context context) {
        this.settings = SettingsManager.getInstance(context);
        this.autoConnectSettings = ConfigManager.getInstance(context);
    }
    /** Reads the stored settings and supplies them to the Credentials constructor.
     * @param clearUnremembered     whether to clear the stored password when it is not to be remembered
     * @return the current credentials
     */
    public final Credentials getCredentials(boolean clearUnremembered) {
        // get customer prefix
        String customerPrefix = this.settings.getPrefix();
        // An unset or empty stored prefix falls back to the configured customer auth prefix.
        if (StringUtils.isNullOrEmpty(customerPrefix)) {
            customerPrefix = ServiceLocator.getConfigInstance().getCustomerAuthPrefix();
        }
        String username = settings.getUserName();
        // The password is read before it may be cleared, so this call still returns it even when
        // it is not remembered.
        String password = settings.getPassword();
        // Clearing only affects later calls; it never empties the credentials built here.
        if (clearUnremembered && this.settings.getRememberpwd() == false) {
            this.settings.clearPassword();
        }
        String domain = this.settings.getDomain();
        return new Credentials(customerPrefix, username, password, domain);
    }
    /** Access method to autoconnect setting
     * @return True iff the autoconnect feature is enabled
     */
    public final boolean isAutoConnectEnabled() {
        return this.autoConnectSettings.isAutoConnect();
    }
}
