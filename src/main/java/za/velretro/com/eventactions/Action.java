/*
 * Contract for event actions: run with a completion listener, and report whether the action was
 * aborted and whether it is synchronous.
 */
package za.velretro.com.eventactions;

public interface Action {
    public boolean execute(CompletionListener cl);

    public boolean isAborted();

    public boolean isSynchronous();
}
