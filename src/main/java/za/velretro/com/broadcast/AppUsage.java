package za.velretro.com.broadcast;

import java.io.Serializable;

/**
 * One row of the app usage list shown on the usage screen.
 */
public final class AppUsage implements Serializable {
    /**
     * Both fields are final, so a row never changes after it is built.
     */
    private final String name;
    private final long usage;

    public AppUsage(String name, long usage) {
        this.name = name;
        this.usage = usage;
    }

    public final String getName() {
        return this.name;
    }

    public final long getUsage() {
        return this.usage;
    }
}
