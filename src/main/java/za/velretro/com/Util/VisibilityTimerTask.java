/*
 * When the timer fires, it marks the shared timer as expired and sets the app visibility state to
 * not visible.
 */
package za.velretro.com.Util;

import java.util.TimerTask;

final class VisibilityTimerTask extends TimerTask {

    @Override
    public final void run() {
         VisibilityTimerHolder.timerExpired = true;
         App.setAppVisibilityState(App.appContext, false);
    }
}
