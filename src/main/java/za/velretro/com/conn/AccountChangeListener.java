/*
 * Listens for scan events on the EventManager. On each one, it recomputes whether credentials are
 * stored and writes the result into the shared auto-connect manager's credentialsSet flag.
 */
package za.velretro.com.conn;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.CredentialHelper;
import za.velretro.com.dispatch.EventListener;
import za.velretro.com.dispatch.ScanEvent;

final class AccountChangeListener extends EventListener<ScanEvent> { 
    final AutoConnectManager autoConnect;
    AccountChangeListener(AutoConnectManager autoConnect, Class eventClass) {
        super(eventClass);
        this.autoConnect = autoConnect;
    }

    @Override
    public final void onEvent(ScanEvent evt) {
        AppLogger.info(AutoConnectManager.logTag, "account changed");
        autoConnect.credentialsSet = CredentialHelper.areCredentialsSet(autoConnect.context);
    }

}
