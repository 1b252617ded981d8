/*
 * Interface through which a policy parser reports roaming-alert settings: alert enabling, named
 * alerts and excluded networks.
 */
package za.velretro.com.config;

public interface AlertListener
{
    public void enableAlerts(final boolean enable);
    public void exludeNetwork(final String alertname, final String ssid, final String mac);
    public void addAlert(final String alertname, final String notificationid);
}
