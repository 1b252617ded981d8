/*
 * Static timer state shared with VisibilityTimerTask, which sets timerExpired when it fires.
 */
package za.velretro.com.Util;

import java.util.Timer;
import java.util.TimerTask;

final class VisibilityTimerHolder {

    static Timer timer;
    static TimerTask timerTask;
    static boolean timerExpired;

}
