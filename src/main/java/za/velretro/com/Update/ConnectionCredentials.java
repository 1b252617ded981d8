/*
 * Holds optional account values (prefix, username, domain, password) plus an auto-connect choice,
 * checks them against the account configuration, and writes them into SettingsManager.
 * applyCredentials first rejects an over-long username, or a non-empty password that is too long
 * or that the configuration does not allow to be cached. It then fills each field that was not
 * supplied from the stored settings and checks the domain and prefix against the configured
 * values. Settings are written only when every check passes, and the returned ActivationStatus
 * names the check that failed.
 */
package za.velretro.com.Update;

import java.util.ArrayList;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.config.AccountConfigParser;
import za.velretro.com.config.ConfigManager;
import za.velretro.com.config.SettingsManager;

public final class ConnectionCredentials {
    String prefix = null;
    String username = null;
    String domain = null;
    String password = null;
    /**
     * Inclusive limits: a 100-character username passes and a 101-character one is rejected;
     * passwords work the same way with 64 and 65.
     */
    private final int maxUsernameLength = 100;
    private final int maxPasswordLength = 64;
    /**
     * autoConnect says whether an auto-connect value was supplied at all; autoConnectValue is
     * applied and printed only when it is true.
     */
    boolean autoConnect;
    boolean autoConnectValue;

    public ConnectionCredentials(String p, String u, String d, String pw, boolean ac, boolean plt) {
        this.prefix = p;
        this.username = u;
        this.domain = d;
        this.password = pw;
        this.autoConnect = ac;
        this.autoConnectValue = plt;
    }

    /**
     * A null field means "not supplied", so applyCredentials falls back to the stored setting for
     * it.
     */
    private boolean hasUsername() {
        return this.username != null;
    }

    private boolean hasPassword() {
        return this.password != null;
    }

    private boolean hasDomain() {
        return this.domain != null;
    }

    private boolean hasPrefix() {
        return this.prefix != null;
    }

    final ActivationStatus applyCredentials(ConfigManager cfg, SettingsManager settings) {
        ActivationStatus act = ActivationStatus.SUCCESS;
        ConfigManager configManager = cfg;
        SettingsManager sm = settings;
        if (hasUsername() && username.length() > this.maxUsernameLength) {
            AppLogger.error("OM.Configuration", String.format("INCOMPATIBLE_USERNAME - username is >= %d characters", Integer.valueOf(this.maxUsernameLength)));
            act = ActivationStatus.INCOMPATIBLE_USERNAME;
        }
        if (act == ActivationStatus.SUCCESS) {
            // An empty password skips both password checks, so "" is accepted even when caching
            // edits is disallowed.
            if (hasPassword() && password.length() > 0) {
                if (password.length() > this.maxPasswordLength) {
                    AppLogger.error("OM.Configuration", String.format("INCOMPATIBLE_PASSWORD - specified password is >= %d characters", Integer.valueOf(this.maxPasswordLength)));
                    act = ActivationStatus.INCOMPATIBLE_PASSWORD;
                } else if (!configManager.getAccounts().allowEditCache()) {
                    AppLogger.error("OM.Configuration", String.format("INCOMPATIBLE_PASSWORD - not allowed to save", new Object[0]));
                    act = ActivationStatus.INCOMPATIBLE_PASSWORD;
                }
            }
        }
        // Returning here keeps settings untouched when the length or caching checks fail.
        if (act != ActivationStatus.SUCCESS) {
            return act;
        }
        AccountConfigParser accounts = configManager.getAccounts();
        String username = hasUsername() ? this.username : sm.getUserName();
        // With no supplied password and caching disallowed, "" is stored instead of the saved
        // password.
        String password = hasPassword() ? this.password : accounts.allowEditCache() ? sm.getPassword() : "";
        String prefix = hasPrefix() ? this.prefix : sm.getPrefix();
        String domain = hasDomain() ? this.domain : sm.getDomain();
        AccountConfigParser ac = configManager.getAccounts();
        // A fixed domain list only restricts a domain that was given explicitly
        if (!ac.allowModifyDomain() && domain.length() > 0) {
            // With several allowed domains, a case-insensitive match against any entry passes; for
            // list [Corp, Lab], "lab" is accepted and "dev" is rejected.
            if (ac.getDomainList().size() > 1) {
                boolean isDomainAllowed = false;
                for (String allowedDomain : (ArrayList<String>) ac.getDomainList()) {
                    // The loop does not break; once the flag is true it stays true for the
                    // remaining entries.
                    isDomainAllowed = allowedDomain.compareToIgnoreCase(domain) == 0 ? true : isDomainAllowed;
                }
                if (hasDomain() && !isDomainAllowed) {
                    AppLogger.error("OM.Configuration", "INCOMPATIBLE_DOMAIN - domain specified is not allowed");
                    act = ActivationStatus.INCOMPATIBLE_DOMAIN;
                }
            } else if (hasDomain() && ((String) ac.getDomainList().get(0)).compareToIgnoreCase(domain) != 0) {
                AppLogger.error("OM.Configuration", "INCOMPATIBLE_PREFIX - domain specified is not allowed");
                act = ActivationStatus.INCOMPATIBLE_DOMAIN;
            }
        }
        if (act == ActivationStatus.SUCCESS) {
            ac = configManager.getAccounts();
            // The prefix is accepted when prefix changes are allowed, when it is empty or was not
            // supplied, or when it matches the configured prefix ignoring case; a failed domain
            // check skips this block entirely.
            if (ac.allowModifyPrefix() || prefix.length() <= 0 || !hasPrefix() || ac.getPrefix().compareToIgnoreCase(prefix) == 0) {
                // The password is written before the credentials, and setCredentials also receives
                // whether caching is allowed.
                sm.setPassword(password);
                sm.setCredentials(prefix, username, domain, accounts.allowEditCache());
                // Auto-connect is written only when the caller supplied it and the configuration
                // shows that option.
                if (this.autoConnect && configManager.showAutoConnect()) {
                    sm.setAutoconnect(this.autoConnectValue);
                }
            } else {
                AppLogger.error("OM.Configuration", "INCOMPATIBLE_PREFIX - prefix specified is not allowed");
                act = ActivationStatus.INCOMPATIBLE_PREFIX;
            }
        }
        return act;
    }

    final boolean hasAnyValue() {
        // Returns true when any text field was supplied or auto-connect was given;
        // autoConnectValue on its own does not count.
        return (this.prefix == null && this.username == null && this.domain == null && this.password == null && !this.autoConnect) ? false : true;
    }

    @Override
    public final String toString() {
        // The password is printed as "*" or "null", never in full; prefix is omitted, and
        // autoconnect is blank unless it was supplied.
        return String.format("username=%s domain=%s password=%s autoconnect=%s", new Object[]{this.username, this.domain, this.password == null ? "null" : "*", this.autoConnect ? Boolean.valueOf(this.autoConnectValue) : ""});
    }
}
