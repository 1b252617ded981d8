/*
 * Runs a one-shot timer that calls the listener through an AuthTimeoutTask after the set number of
 * seconds, unless stop cancels it first.
 */
package za.velretro.com.auth;

import java.util.Timer;

import za.velretro.com.Util.AppLogger;

public final class AuthTimeout
{
    AuthTimeoutListener listener;
    private Timer timer;
   private int timeoutSeconds;

    public AuthTimeout(AuthTimeoutListener authtimeoutlistener, int i)
    {
        timeoutSeconds = 0;
        listener = authtimeoutlistener;
        timeoutSeconds = i;
    }

    public final void start()
    {
        timer = new Timer();
        // Seconds become milliseconds, so 30 gives a 30000 ms delay. Each start makes a new Timer,
        // so call stop before starting again or the earlier timer still fires.
        timer.schedule(new AuthTimeoutTask(this), timeoutSeconds * 1000);
        AppLogger.info("OM.AuthTimeout", "<Authentication timeout started>");
    }

    public final void stop()
    {
        // Calling stop before start, or calling it twice, only logs.
        if(timer == null)
        {
            AppLogger.info("OM.AuthTimeout", "<Authentication timeout stop ignored -timer not set>");
        } else
        {
            timer.cancel();
            timer = null;
            AppLogger.info("OM.AuthTimeout", "<Authentication timeout stopped>");
        }
    }
}
