package za.velretro.com.components;

import android.content.Context;

import za.velretro.com.Util.AppLogger;

/**
 * Holds the application context for the app's components; App initializes it at start-up.
 */
public final class ComponentManager {
    private static ComponentManager instance;

    private Context context;

    private ComponentManager() {
    }

    /**
     * Created lazily under the class lock.
     */
    public static synchronized ComponentManager getInstance() {
        if (instance == null) {
            instance = new ComponentManager();
        }
        return instance;
    }

    public void initialize(Context context) {
        // Each call replaces the context held before, and nothing here checks for null.
        this.context = context;
        AppLogger.info("OM.ComponentManager", "initialized");
    }
}
