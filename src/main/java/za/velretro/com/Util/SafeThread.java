package za.velretro.com.Util;

/**
 * Thread that installs an UncaughtHandler as the process-wide default handler, wrapping whichever
 * default handler was set before.
 */
public class SafeThread extends Thread {

    public SafeThread(Runnable runnable) {
        super(runnable);
        // Each construction wraps the current default again, so creating several SafeThreads nests
        // handlers.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtHandler(Thread.getDefaultUncaughtExceptionHandler()));
    }

    public SafeThread(Runnable runnable, String name) {
        super(runnable, name);
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtHandler(Thread.getDefaultUncaughtExceptionHandler()));
    }

    public SafeThread(String name) {
        super(name);
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtHandler(Thread.getDefaultUncaughtExceptionHandler()));
    }
}
