package za.velretro.com.Util;

/**
 * Thread that installs an UncaughtHandler as the process-wide default handler, wrapping whichever
 * default handler was set before.
 */
public class SafeThread extends Thread {

    public SafeThread(Runnable runnable) {
        super(runnable);
        // The current default is wrapped only once, so creating several SafeThreads does not nest
        // handlers.
        installHandler();
    }

    public SafeThread(Runnable runnable, String name) {
        super(runnable, name);
        installHandler();
    }

    public SafeThread(String name) {
        super(name);
        installHandler();
    }

    static synchronized void installHandler() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (!(current instanceof UncaughtHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new UncaughtHandler(current));
        }
    }
}
