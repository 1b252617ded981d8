/*
 * Count-down timer that bounds the nearby hotspot preview search. Ticks are ignored. When the time
 * runs out, it posts a PREVIEW_HOTSPOT_SEARCH_TIMEOUT message, as the enum's ordinal, to the
 * handler given at construction.
 */
package za.velretro.com.Ui;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;

import za.velretro.com.Hotspot.HotspotEvent;

final class PreviewSearchTimer extends CountDownTimer {
    final MainDashboardActivity activity;
    private Handler handler;

    public PreviewSearchTimer(MainDashboardActivity mainActivity, long timeoutMillis, long interval, Handler hotspotSearchHandler) {
        super(timeoutMillis, interval);
        activity = mainActivity;
        handler = hotspotSearchHandler;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        //do nothing
    }

    @Override
    public final void onFinish() {
        var msg = handler.obtainMessage();
        msg.what = HotspotEvent.PREVIEW_HOTSPOT_SEARCH_TIMEOUT.ordinal();
        handler.sendMessage(msg);
    }
}
