/*
 * Keeps one lazily created authenticator per hotspot provider in a process-wide static map.
 * getAuthenticator creates, caches and initializes an instance on the first request for GIS, CG,
 * GC, FHIS or DeviceScape, and returns null for any other provider. closeAuthenticator
 * uninitializes a cached instance without removing it from the map. closeAuthenticators
 * uninitializes every cached instance and then empties the map.
 */
package za.velretro.com.conn;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.auth.AuthService;
import za.velretro.com.auth.devicescape.DeviceScapeAuthenticator;
import za.velretro.com.auth.fhis.FHISAuthenticator;
import za.velretro.com.auth.gis.CGAuthenticator;
import za.velretro.com.auth.gis.GCAuthenticator;
import za.velretro.com.auth.gis.GisAuthenticator;
import za.velretro.com.state.HotspotProvider;

public final class AuthenticatorFactory {

    /**
     * Raw map from HotspotProvider to AuthService; getAuthenticator locks on it while checking and
     * filling it.
     */
    static Map authenticators = new HashMap();

    public static void closeAuthenticator(HotspotProvider access) {
        AuthService auth = (AuthService) authenticators.get(access);

        if (auth != null) {
            auth.uninitialize();
            AppLogger.info("OM.AuthenticatorFactory", String.format("closed %s authenticator", access));
        }
    }

    public static void closeAuthenticators() {
        Set keys = authenticators.keySet();
        for (Iterator it = keys.iterator(); it.hasNext();) {
            closeAuthenticator((HotspotProvider) it.next());
        }
        // Cleared only after the loop, since closeAuthenticator leaves entries in place; the next
        // getAuthenticator call for a provider then builds and initializes a fresh instance.
        authenticators.clear();
    }

    public static AuthService getAuthenticator(HotspotProvider access) {
        synchronized (authenticators) {
            AuthService a = (AuthService) authenticators.get(access);
            if (a == null) {
                switch (access) {
                    case GIS:
                        a = new GisAuthenticator();
                        break;

                    case CG:
                        a = new CGAuthenticator();
                        break;

                    case GC:
                        a = new GCAuthenticator();
                        break;

                    case FHIS:
                        a = new FHISAuthenticator();
                        break;

                    case DeviceScape:
                        a = new DeviceScapeAuthenticator();
                        break;

                    default:
                        break;
                }
                // The instance is cached before initialize runs, so an exception thrown from
                // initialize leaves that instance in the map for later calls.
                if (a != null) {
                    authenticators.put(access, a);
                    a.initialize();
                }
            }
            return a;
        }
    }

}
