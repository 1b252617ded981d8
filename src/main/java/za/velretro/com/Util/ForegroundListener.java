/*
 * Callback an implementer receives when the app comes to the foreground.
 */
package za.velretro.com.Util;

public interface ForegroundListener {

    void onAppInForeground();
}
