/*
 * Times out one image download: each tick does nothing, and once the full time elapses it posts an
 * IMAGEDOWNLOAD_TIMEOUT message to the activity's resultHandler with the image type in arg1.
 * PhotoDownloadTask cancels the matching timer when its download completes, so the message is
 * posted only if the timer is still running at the end.
 */
package za.velretro.com.Ui;

import android.os.CountDownTimer;
import android.os.Message;

import za.velretro.com.Hotspot.HotspotEvent;

final class DownloadCountDownTimer extends CountDownTimer {
    final HotspotDetailActivity activity;
    /**
     * Image kind as HotspotDetailHandler reads it: 0 photo, 1 street view, 2 no-street-view image,
     * 3 static map.
     */
    private int type;

    public DownloadCountDownTimer(HotspotDetailActivity activity, long millisInFuture, long countDownInterval, int type) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
        this.type = type;
        return;
    }

    @Override
    public final void onFinish() {
        Message message = this.activity.resultHandler.obtainMessage();
        message.what = HotspotEvent.IMAGEDOWNLOAD_TIMEOUT.ordinal();
        message.arg1 = this.type;
        this.activity.resultHandler.sendMessage(message);
        return;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        return;
    }
}
