package za.velretro.com.auth.devicescape;

/*
 * Stand-in for the Devicescape SDK's service (not served anywhere). The app starts it only to have
 * the SDK flush its log before the logs are sent; the stand-in has no log to flush and stops after
 * each command.
 */

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DSService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
