/*
 * Base for the quality-test AsyncTasks. It gives them one shared static thread pool, a helper that
 * splits progress between tasks, and a cleanup hook that ConnectionStatistics.cancel calls after
 * cancelling a running task.
 */
package za.velretro.com.v.quality;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import za.velretro.com.Util.AppLogger;

abstract class ConnectionQualityTask extends AsyncTask {

    private static String tag = "OM.ConnectionQualityAsync";

    /**
     * The queue holds at most 10 tasks. Once the 20 core threads are busy, up to 10 tasks wait
     * here, then extra threads start up to 128, and after that the executor rejects work.
     */
    private static final BlockingQueue workQueue = new LinkedBlockingQueue(10);

    private static final Executor executor = new ThreadPoolExecutor(20, 128, 1, TimeUnit.SECONDS, workQueue);

    // runs on the shared pool where the platform supports it, serially otherwise
    @SuppressLint({"NewApi"})
    protected AsyncTask executeOnExecutor(Object... params) {

        int currentApiVersion = Build.VERSION.SDK_INT;
        if (currentApiVersion >= 11) {
            // params must really be a URL array; any other array type fails this cast.
            return executeOnExecutor(executor, (URL[]) params);
        } else {
            return execute((URL[]) params);
        }
    }

    protected int getDeltaProgress(int numOfTasks, int currentProgress) {
        int totalProgress = 100;

        if (numOfTasks > 1) {
            int remainingPercentage =  (totalProgress - currentProgress);
            // Splits the remaining share evenly between the tasks: with 2 tasks at 40, the result
            // is 40 + 60 / 2 = 70. With one task or fewer, it goes straight to 100.
            totalProgress = currentProgress + remainingPercentage/numOfTasks;
        }

        AppLogger.d(tag, "Tasks: " + numOfTasks + " total percent: " + totalProgress);

        return totalProgress;
    }

    void cleanup() {
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        AppLogger.i(tag, "task canceled");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

}
