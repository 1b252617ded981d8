/*
 * Callback that an action invokes once its work, possibly deferred, has finished.
 */
package za.velretro.com.eventactions;

interface CompletionListener {
    public void actionExecuted();
}
