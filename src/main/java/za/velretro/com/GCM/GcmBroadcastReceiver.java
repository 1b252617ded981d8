/*
 * Turns an incoming GCM data message into a status bar notification. The message and job extras
 * are copied into an intent for GcmActivity and wrapped in a PendingIntent. NotificationBuilder
 * combines that intent with the alert text, and NotificationsManager posts the result. Messages
 * with no extras, or of another GCM type, are ignored.
 */
package za.velretro.com.GCM;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import za.velretro.com.R;
import za.velretro.com.Ui.GcmActivity;
import za.velretro.com.Ui.notifications.Message2;
import za.velretro.com.Ui.notifications.NotificationBuilder;
import za.velretro.com.Ui.notifications.NotificationMode;
import za.velretro.com.Ui.notifications.NotificationsManager;
import za.velretro.com.Ui.notifications.ResourceKey;
import za.velretro.com.Ui.notifications.TitleText;
import za.velretro.com.Util.AppLogger;

public class GcmBroadcastReceiver extends BroadcastReceiver {
    /**
     * Starts at 7 but is overwritten for each handled message, so it holds only the id of the last
     * one.
     */
    private int notificationId = 7;

    @Override
    public void onReceive(Context context , Intent intent) {
        AppLogger.debug("OM.GCMBroadcastReceiver","GCM message recieved");
        Bundle gcmMessageBundle = intent.getExtras();
        String gcmMessageType = GoogleCloudMessaging.getInstance(context).getMessageType(intent);
        // Only ordinary data messages pass; GoogleCloudMessaging reports deleted-message and
        // send-error notices under other types, and an empty bundle has nothing to show.
        if (gcmMessageBundle != null && !gcmMessageBundle.isEmpty() && "gcm".equals(gcmMessageType)) {

            String message = gcmMessageBundle.getString("message");
            String job=gcmMessageBundle.getString("job");
            CharSequence text = context.getResources().getString(
                    R.string.gcm_alert);

            // The cast keeps the low 32 bits of the time in milliseconds, so the id can be
            // negative and wraps after about 49.7 days; it serves as both the notification id and
            // the PendingIntent request code.
            notificationId = (int) System.currentTimeMillis();
            AppLogger.debug("OM.GCMBroadcastReceiver","notification id is "+ notificationId);
            Intent newIntent = new Intent(context, GcmActivity.class);
            newIntent.putExtra("message", message);
            newIntent.putExtra("job", job);
            newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("OM", 0)
                    .putExtra("za.velretro.com.EXTRA_SUPPRESS_SPLASH", true)
                    .putExtra("za.velretro.com.NOTIFICATION_LAUNCH", true);
            // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
            // request code, and FLAG_IMMUTABLE stops whoever fires it from changing them.
            final PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, newIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            String id = "GcmAlert" + Integer.toString(notificationId);
            // The pushed message becomes the title and the gcm_alert string the body; the key
            // embeds the same id, e.g. GcmAlert7 for id 7.
            NotificationBuilder notificationBuilder =  new NotificationBuilder(new ResourceKey(id),
                    NotificationMode.RichStatusBarNotification).addMessage(new Message2(text.toString())).
                    setTitle(new TitleText(message)).setCancelable(true).
                    setStatusBarNotificationId(notificationId).setContentIntent(contentIntent);
            NotificationsManager.getInstance().postNotification(notificationBuilder, null);
            AppLogger.debug("OM.GCMBroadcastReceiver",gcmMessageBundle.toString());
        }

    }
}
