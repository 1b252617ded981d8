/*
 * Entry activity that decides whether to show a splash before the dashboard. When App reports that
 * this is not the first launch, it goes straight to proceedToDashboard. On a first launch it shows
 * the splash, posts a StartActivityRunnable after two seconds and subscribes to StateEvents. A
 * GenericEvent listener created by attachLaunchListener is attached in onStart and detached in
 * onStop, onDestroy and proceedToDashboard. onSaveInstanceState marks the bundle so that a
 * recreated instance finishes at once instead of running the launch flow again.
 */
package za.velretro.com.Ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import za.velretro.com.R;
import za.velretro.com.Util.App;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.config.ApplicationPrefs;
import za.velretro.com.dispatch.EventListener;
import za.velretro.com.dispatch.EventManager;
import za.velretro.com.dispatch.GenericEvent;
import za.velretro.com.dispatch.LaunchRequestEvent;
import za.velretro.com.dispatch.StateEvent;

/**
 * Application Start Activity.
 */
public class StartActivity extends BaseActivity {

    /**
     * Read from the RETURN_TO_PREV_ACTIVITY extra on a first launch. When true, proceedToDashboard
     * only finishes, which reveals whatever activity was under this one.
     */
    private boolean returnToPrevious;
    EventListener launchListener = null;
    EventListener splashListener = null;
    /**
     * Marks the first launch as done and, for the default bundle, flags the splash as shown on the
     * App object. It then starts the dashboard in a new task unless returnToPrevious is set, and
     * in both cases finishes and drops the launch listener.
     */
    final void proceedToDashboard() {
        ApplicationPrefs prefs = ApplicationPrefs.getInstance(this);
        prefs.setFirstLaunchDone();
        if (prefs.isDefaultBundle()) {
            ((App) App.getContext()).setSplashDisplayed(true);
        }

        if (!returnToPrevious) {
            //Dashboard to be displayed.
            Intent intent = new Intent(this, MainDashboardActivity.class);
            //set the new task flag
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            AppLogger.ui(AppLogger.getTag(this), "Starting main activity....");
        } else {
            AppLogger.ui(AppLogger.getTag(this), "Returning to previous activity....");
        }

        finish();
        EventManager.getInstance().detachListener(launchListener);
    }

    // Listens for the launch result and dispatches the launch request
    static void attachLaunchListener(StartActivity activity) {
        // The subscriber is stored on the activity so that onStart, onStop and the detach calls
        // can reach it. It is attached before the LaunchRequestEvent is dispatched, so it is
        // registered before the request goes out.
        activity.launchListener = new StartActivityEventSubscriber(activity, GenericEvent.class);
        EventManager.getInstance().attachListener(activity.launchListener);
        EventManager.getInstance().dispatchEvent(new LaunchRequestEvent(), 4);
    }

    /**
     * Removes both subscribers. The splash listener exists only on a first launch.
     */
    final void detachListeners() {
        EventManager.getInstance().detachListener(launchListener);
        EventManager.getInstance().detachListener(splashListener);
    }

    /**
     * Override to enable this activity to be active till transitions happen.
     */
    @Override
    public void onBackPressed() {
        // Ignore the back press
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        AppLogger.i(AppLogger.getTag(this), "onCreate");
        // A non-null bundle with FINISH_ACTIVITY means the system recreated this activity. It
        // closes instead of repeating the launch flow.
        if (icicle != null && icicle.getBoolean("FINISH_ACTIVITY")) {
            AppLogger.ui(AppLogger.getTag(this), "RESTORED FROM SAVED INSTANCE: Finishing it");
            finish();
        } else {
            returnToPrevious = false;
            // A repeat launch skips the splash entirely and never sets a content view.
            if (!App.isFirstLaunch()) {
                proceedToDashboard();
            } else {
                Handler handler = new Handler();
                // Runs StartActivityRunnable after 2000 ms on the main thread's handler.
                handler.postDelayed(new StartActivityRunnable(this), 2000L);
                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {
                    // Defaults to false when the extra is missing.
                    returnToPrevious = bundle.getBoolean("RETURN_TO_PREV_ACTIVITY", false);
                }
                // Called before setContentView because window features must be requested before
                // content is set.
                setFullscreen();
                setContentView(R.layout.splash_activity);

                //splash page
                splashListener = new StartActivityFinishSubscriber(this, StateEvent.class);
                // Listens for StateEvents only while the splash is shown. detachListeners removes
                // it in onDestroy.
                EventManager.getInstance().attachListener(splashListener);
            }
        }
    }

    @Override
    protected void onDestroy() {
        detachListeners();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        //If we are not the first launch, we return right away.
        if (!App.isFirstLaunch()) {
            // A repeat launch must not stay in the back stack, so it finishes as soon as it leaves
            // the foreground.
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!App.isFirstLaunch()) {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Read back in onCreate to finish a restored instance.
            outState.putBoolean("FINISH_ACTIVITY", true);
        }
    }

    /**
     * The launch listener is attached before super.onStart. It is attached here and removed in
     * onStop, so it only receives events while the activity is started.
     */
    @Override
    protected void onStart() {
        // listener for events after attachments.
        EventManager.getInstance().attachListener(launchListener);
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventManager.getInstance().detachListener(launchListener);
    }

    public void setFullscreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
