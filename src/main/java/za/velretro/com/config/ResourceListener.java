/*
 * Callback that receives each typed resource's id, type and text value.
 */
package za.velretro.com.config;

import za.velretro.com.Ui.notifications.ResourceType;

public interface ResourceListener
{
    void addResource(String id, ResourceType type, String value);
}
