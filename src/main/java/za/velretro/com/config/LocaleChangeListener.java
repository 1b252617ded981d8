/*
 * Reacts to a locale change for a ConfigManager in three steps: it reloads the owner's localized
 * resources, reloads its INR messages from the owner's current inrSource, then adjusts the locale.
 * The generic onEvent casts its argument, so an event that is not an OMLocaleEvent throws
 * ClassCastException.
 */
package za.velretro.com.config;

import za.velretro.com.events.OMEvent;
import za.velretro.com.events.OMLocaleEvent;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.LocaleManager;
import za.velretro.com.bus2.EventReceiver;

final class LocaleChangeListener extends EventReceiver {

    final ConfigManager owner;

    @Override
    public final void onEvent(OMEvent evt) {
        this.onEvent((OMLocaleEvent) evt);
    }

    public final void onEvent(OMLocaleEvent evt) {

        AppLogger.info("OM.Config", "received local change");

        // reload appropriate resources
        this.owner.loadLocalizeResource();

        this.owner.loadInrMessages(this.owner.inrSource);

        // call locale adjustment
        LocaleManager.getInstance().adjustLocale(true);
    }

    private LocaleChangeListener(ConfigManager configManager) {
        this.owner = configManager;
    }

    /**
     * The byte argument is ignored.
     */
    LocaleChangeListener(ConfigManager configManager, byte marker) {
        this(configManager);
    }
}
