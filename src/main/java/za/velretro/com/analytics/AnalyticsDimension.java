package za.velretro.com.analytics;

/**
 * The custom dimensions the app reports; index 6 (the mobile data usage limit) is passed as a
 * number by UsageLimitActivity.
 */
public enum AnalyticsDimension {
    NOTIFICATION_STATE(1),
    NUM_NETWORKS_EXCLUDED(2),
    PROFILE_FINDER(3),
    TAKE_A_TOUR(4),
    /**
     * Index 6 is used outside this enum, so a new constant must not reuse it.
     */
    USER_PROFILE_ID(5);

    private final int index;

    AnalyticsDimension(int index) {
        this.index = index;
    }

    public int index() {
        return index;
    }
}
