/*
 * The handler given at construction is wrapped: the trace is logged and written to disk first, and
 * only then is control passed on, so an error while saving never keeps the wrapped handler from
 * running.
 */
package za.velretro.com.Util;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Logs an uncaught exception, keeps its stack trace in StoragePaths.stacktrace1File (the one
 * before moves to stacktrace2File) and hands it on to the handler that was installed before.
 */
public final class UncaughtHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previousHandler;

    public UncaughtHandler(final Thread.UncaughtExceptionHandler previousHandler) {
        this.previousHandler = previousHandler;
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable throwable) {
        String trace = Log.getStackTraceString(throwable);
        AppLogger.e("OM.UncaughtHandler", "uncaught exception in thread ", thread.getName(), ": ", trace);
        try {
            // Moving the older file aside first keeps it from being overwritten, since the
            // FileWriter below truncates the file it opens.
            File latest = new File(StoragePaths.stacktrace1File);
            if (latest.exists()) {
                latest.renameTo(new File(StoragePaths.stacktrace2File));
            }
            FileWriter writer = new FileWriter(latest);
            try {
                writer.write(trace);
            } finally {
                // Closing in finally releases the file even when write throws; that IOException
                // then reaches the catch below.
                writer.close();
            }
        } catch (IOException e) {
            AppLogger.e("OM.UncaughtHandler", "could not save the stack trace: ", e.getMessage());
        }
        // With no previous handler, the trace is only logged and saved.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
