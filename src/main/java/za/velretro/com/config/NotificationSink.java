/*
 * Receives finished notification builders and converts XML ids into notification keys and message
 * text.
 */
package za.velretro.com.config;

import za.velretro.com.Ui.notifications.MessageText;
import za.velretro.com.Ui.notifications.NotificationBuilder;
import za.velretro.com.Ui.notifications.ResourceKey;

public interface NotificationSink
{
    void addNotification(NotificationBuilder data);
    ResourceKey createNotificationId(String id);
    MessageText createStringId(String id);
}
