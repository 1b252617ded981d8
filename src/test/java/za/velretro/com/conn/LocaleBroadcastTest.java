/*
 * Sets the JVM default locale to France, sends the locale-changed broadcast, and waits until the
 * app's resource configuration has French as its first locale.
 */
package za.velretro.com.conn;

import android.content.Intent;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The locale broadcast puts the app in the device's locale. */
@RunWith(RobolectricTestRunner.class)
public class LocaleBroadcastTest extends ConnectionTestSupport {

    @Test
    public void localeBroadcastPutsTheAppInTheDeviceLocale() throws Exception {
        // Only the default locale changes here; the resources must follow it once the broadcast is
        // handled.
        Locale.setDefault(Locale.FRANCE);
        context.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));

        await(() -> Locale.FRANCE.equals(context.getResources().getConfiguration().getLocales().get(0)));
    }
}
