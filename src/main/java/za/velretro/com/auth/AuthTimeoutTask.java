/*
 * Timer task that logs the expiry and hands it to the listener of the AuthTimeout that scheduled
 * it, on that Timer's thread.
 */
package za.velretro.com.auth;

import java.util.TimerTask;

import za.velretro.com.Util.AppLogger;

final class AuthTimeoutTask extends TimerTask
{
    final AuthTimeout timeout;

    AuthTimeoutTask(AuthTimeout authtimeout)
    {
        super();
        timeout = authtimeout;
    }

    public final void run()
    {
        AppLogger.error("OM.AuthTimeout", "<Auth timeout signalled!!!>");
        timeout.listener.onAuthTimeout();
    }
}
