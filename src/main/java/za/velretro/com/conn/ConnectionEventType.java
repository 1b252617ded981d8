package za.velretro.com.conn;

/** State defn
 * <p>
 * ranking change event descriptions for the auto-connect history
 */
public enum ConnectionEventType {
    /**
     * NONE means no ranking change is recorded.
     */
    NONE,
    PROMOTE,
    DEMOTE,
    SUSPEND,
    DISABLE
}
