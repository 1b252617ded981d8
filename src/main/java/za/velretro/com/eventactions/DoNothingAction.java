/*
 * Placeholder action that does no work and always returns true; it is also the factory's fallback
 * for notify entries without an id.
 */
package za.velretro.com.eventactions;

final class DoNothingAction extends BaseAction {
    public DoNothingAction(String n, Scope s, ConfigSource ds, boolean isSync) {
        super(n, s, ds, isSync);
    }

    @Override
    public final boolean execute(CompletionListener cl) {
        return true;
    }
}
