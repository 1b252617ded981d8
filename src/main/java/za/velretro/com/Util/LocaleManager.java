package za.velretro.com.Util;

import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Keeps the app's resources in the device's current locale.
 */
public final class LocaleManager {
    private static LocaleManager instance;

    private LocaleManager() {
    }

    public static synchronized LocaleManager getInstance() {
        if (instance == null) {
            instance = new LocaleManager();
        }
        return instance;
    }

    /**
     * Applies the default locale to the app's resources; when force is false, only if they differ.
     */
    public void adjustLocale(final boolean force) {
        Resources resources = App.getContext().getResources();
        // A copy, so the live configuration changes only through updateConfiguration.
        Configuration configuration = new Configuration(resources.getConfiguration());
        Locale locale = Locale.getDefault();
        // force re-applies the locale even when it already matches.
        if (force || !locale.equals(configuration.locale)) {
            configuration.setLocale(locale);
            // Only this app's Resources change; the device locale is read, never set.
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            AppLogger.i("OM.LocaleManager", "locale set to ", locale.toString());
        }
    }
}
