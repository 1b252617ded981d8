/*
 * Handles two message codes on the looper it is built with. Code 1 asks ApplicationPrefs to
 * request a client id. Code 2 carries dialer data, whose parsed id is saved and announced by
 * broadcast. Both codes use the static MessageRelay.context, so it must be set before such
 * messages arrive. Any other code reaches only the base handler.
 */
package za.velretro.com.config;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import za.velretro.com.Util.AppLogger;

final class DialerHandler extends Handler {

    DialerHandler(Looper loop) {
        super(loop);
    }

    // process incoming messages
    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                ApplicationPrefs.getInstance(MessageRelay.context).requestClientId();
                break;

            case 2:
                // parse dialer data record
                String tmp = message.getData().getString("dialer_data_key");
                ApplicationPrefs.getInstance(MessageRelay.context);
                // An id that parses to null or empty is dropped without saving, broadcasting or
                // logging.
                tmp = ApplicationPrefs.parseDialerId(tmp);
                if (!za.velretro.com.Util.StringUtils
                        .isNullOrEmpty(tmp)) {

                    // save dialer data
                    ApplicationPrefs.saveDialerId(MessageRelay.context, tmp);

                    // notify listeners about the new client id
                    Intent intent = new Intent();
                    intent
                            .setAction("za.velretro.com.ClientIDReceived");
                    MessageRelay.context.sendBroadcast(intent);

                    // log it
                    AppLogger
                            .info(
                                    "OM.ApplicationPrefs",
                                    String
                                            .format(
                                                    "Retrieved dialer ID [%s]",
                                                    new Object[] { tmp }));
                }
                break;
        }
        // Runs for every message, after the code-specific work above.
        super.handleMessage(message);
    }
}
