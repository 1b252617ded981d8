/*
 * Exposes native network-assessment calls through a lazily created singleton. The static
 * initializer tries once, at class initialization, to load the native library and records the
 * outcome in libraryLoaded. The doAssessNetwork and setAssessConfig wrappers check that flag and,
 * when loading failed, log an error and return -1 instead of calling native code.
 */
package com.cytaren.networkassess;

import za.velretro.com.Util.AppLogger;

public class NetworkAssessJniHelper 
{
    static NetworkAssessJniHelper instance = null;
    /**
     * Written only by the static initializer. A native method with no loaded implementation throws
     * UnsatisfiedLinkError when called, so the wrappers check this flag first.
     */
    private static boolean libraryLoaded;

    static {
        try {
            System.loadLibrary("NetworkAssess-jni");
            libraryLoaded = true;
            AppLogger.info("OM.NetworkAssessJniHelper", "NetworkAssessApi library loaded successfully");
        } catch( UnsatisfiedLinkError e ){
            AppLogger.error("OM.NetworkAssessJniHelper", "Unable to load NetworkAssessApi library - NetworkAssess will not be supported");
            libraryLoaded = false;
        }
    }

    private NetworkAssessJniHelper()
    {
        super();
    }

    public native int AssessNetwork(NetworkAssessParams params, NetworkAssessResponse response);

    public native int AssessNetworkWithConfig(NetworkAssessConfig config, NetworkAssessParams params, NetworkAssessResponse response);

    public native int SetConfig(NetworkAssessConfig config);



    /**
     * The unlocked check returns an existing instance quickly. The re-check inside the lock stops
     * two concurrent first callers from each constructing one.
     */
    public static NetworkAssessJniHelper getInstance()
    {
        if( instance != null ){
            return instance;
        }

        synchronized( NetworkAssessJniHelper.class ){
            if( instance == null ){
                instance = new NetworkAssessJniHelper();
            }
        }
        return instance;
    }

    public int doAssessNetwork(NetworkAssessParams params, NetworkAssessResponse response) {

        // Stays -1 when the library is absent; otherwise the native return value is passed through
        // unchanged.
        int result = -1;

        if (NetworkAssessJniHelper.libraryLoaded) {
            result = AssessNetwork(params, response);
        } else {
            AppLogger.error("OM.NetworkAssessJniHelper", "NetworkAssessApi library not loaded.AssessNetwork Failed.");
        }
        return result;
    }

    public int setAssessConfig(NetworkAssessConfig config) {

        int result = -1;

        if (NetworkAssessJniHelper.libraryLoaded) {
            result = SetConfig(config);
        } else {
            AppLogger.error("OM.NetworkAssessJniHelper", "NetworkAssessApi library not loaded.SetConfig Failed.");
        }
        return result;
    }
}
