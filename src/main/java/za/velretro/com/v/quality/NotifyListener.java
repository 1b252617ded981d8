/*
 * Receives stage notices from ConnectionStatistics as event name strings.
 */
package za.velretro.com.v.quality;

interface NotifyListener {
    void onNotify(String event);
}
