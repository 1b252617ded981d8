package za.velretro.com.Ui;

/**
 * Listener notified when a task completes.
 */
public interface TaskCallback {

    /**
     * Notified on task completion
     */
    void onTaskComplete(Object result);
}
