/*
 * Event bus receiver that logs a locale change and asks PushRegistrar to register again, so the
 * next record reads the language anew.
 */
package za.velretro.com.GCM;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.events.OMEvent;
import za.velretro.com.events.OMLocaleEvent;

final class LocaleChangeListener extends EventReceiver {
    final PushRegistrar owner;

    LocaleChangeListener(PushRegistrar owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onEvent(OMEvent event) {
        // Assumes subscription only to OMLocaleEvent, as initialize sets up.
        onEvent((OMLocaleEvent) event);
    }

    public final void onEvent(OMLocaleEvent event) {
        AppLogger.info("OM.PushNotification","received local change");
        owner.register(owner.context);
    }


}
