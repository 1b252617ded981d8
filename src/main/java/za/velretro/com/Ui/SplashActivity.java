/*
 * Shows the splash layout and reacts to provisioning progress while the app is being set up.
 * onCreate creates an ActivationDialogHelper and a SplashTimeoutHandler that shares it, and
 * onPostResume pokes that handler on every resume. Each OMProvisionEvent either updates the dialog
 * or, on a successful completion, opens the main dashboard. The static registered flag is set by a
 * registration-success result and later passed to the dashboard as the IS_REGISTERED extra.
 */
package za.velretro.com.Ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import za.velretro.com.R;
import za.velretro.com.Ui.dialog.ActivationDialogHelper;
import za.velretro.com.Ui.dialog.OkListener;
import za.velretro.com.Update.ActivationStatus;
import za.velretro.com.Update.ProvisionManager;
import za.velretro.com.Update.ProvisionState;
import za.velretro.com.Util.App;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.events.OMProvisionEvent;

/**
 * Activity to show the splash screen for the Application.
 */
public class SplashActivity extends BaseActivity implements OkListener {

    /**
     * service provisioned
     */
    static boolean registered = false;
    static int initialState = 1;

    /**
     * To show the status of provisioning
     */
    private ActivationDialogHelper provisionScreen;

    /**
     * Built in onCreate with this activity and the shared dialog helper, so both the handler and
     * onProvisionCallback drive the same dialog.
     */
    private SplashTimeoutHandler splashHandler;

    /**
     * finish() only marks the activity to close, so the intent below is still built and started.
     * CLEAR_TOP removes any activities above an existing dashboard in the task. The extra carries
     * the static registered value, which is false unless an earlier completion reported
     * ACCURIS_REGISTRATION_SUCCESSFUL in this process.
     */
    final void openMainDashboard()
    {
        // Start home activity
        finish();
        Intent intentContent = new Intent(getApplicationContext(), MainDashboardActivity.class);
        intentContent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentContent.putExtra("IS_REGISTERED", registered);
        startActivity(intentContent);
    }

    /**
     * disable the back key of the phone
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Activity callback called on click of the Ok button
     */
    @Override
    public void onClickOk() {
        // Sends the whole task to the background instead of finishing, so the splash is still
        // there when the user returns.
        moveTaskToBack(true);
    }

    /**
     * Activity Override Callback
     */
    @Override
    public void onCreate(Bundle bundle) {
        // Window features have to be requested before any content is added, which is why both
        // calls come ahead of super.onCreate and setContentView.
        setFullscreen();
        setNoTitle();
        super.onCreate(bundle);

        setContentView(R.layout.splash_activity);

        // This activity is passed as the OkListener, so the dialog's OK button comes back to
        // onClickOk.
        provisionScreen = new ActivationDialogHelper(getSupportFragmentManager(), this);
        splashHandler = new SplashTimeoutHandler(this, provisionScreen);
    }

    /**
     * Activity Override Callback
     */
    @Override
    protected void onPause() {
        super.onPause();

        App.getContext();
    }

    /**
     * Activity Override Callback
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Sends an empty message with what = 0 each time the activity comes back to the
        // foreground, not only on the first start.
        splashHandler.sendEmptyMessage(0);
    }

    /**
     * callback from OM Event Manager.
     */
    @Override
    public void onProvisionCallback(OMProvisionEvent event) {
        ProvisionState operationState = event.getOperationState();
        ActivationStatus result = event.getResult();
        AppLogger.i("OM.SplashActivity", "state:", operationState, "result:", result);
        // Only three states are acted on here. Any other state is just logged and passed on to the
        // superclass.
        if (operationState == ProvisionState.DOWNLOADED_RESOURCES) {
            provisionScreen.showLoadingProgress();
        } else if (operationState == ProvisionState.ACCURIS_REGISTRATION) {
            provisionScreen.accurisShowRegistrationProgress(getServiceName());
        } else if (operationState == ProvisionState.PROVISION_COMPLETED) {
            // The result is read only once provisioning has completed. Results not listed below
            // fall through to default and change nothing.
            switch (result) {
                case SUCCESS:
                    openMainDashboard();
                    break;
                case ACCURIS_CONNECTION_ERROR:
                    provisionScreen.accurisShowNoConnectionMessage(getServiceName(), getProductUrl());
                    break;
                case ACCURIS_REGISTRATION_ERROR:
                    provisionScreen.accurisShowRegistrationError(getProductUrl());
                    break;
                case ACCURIS_AUTHORIZATION_FAILED:
                    provisionScreen.accurisShowAuthorizationFailed(getProductUrl());
                    break;
                case ACCURIS_NO_SIM_CARD_PRESENT:
                    provisionScreen.accurisShowNoSimError(getServiceName(), getProductUrl());
                    break;
                case ACCURIS_SMS_SEND_ERROR:
                    provisionScreen.accurisShowSmsFailed(getServiceName(), getProductUrl());
                    break;
                // This case only records the flag and does not open the dashboard. The value is
                // carried by a later openMainDashboard call.
                case ACCURIS_REGISTRATION_SUCCESSFUL:
                    registered = true;
                    break;
                case NO_INTERNET_CONNECTION:
                    provisionScreen.showNoConnectionMessage(false);
                    break;
                // These three results share the same generic install-error dialog.
                case ACTIVATION_ERROR:
                case FAILED:
                case INTERNAL_ERROR:
                    provisionScreen.showInstallError();
                    break;
                default:
                    break;
            }
        }
        // The superclass is called for every event, after the local handling, whichever branch
        // ran.
        super.onProvisionCallback(event);
    }

    /**
     * Activity Override Callback
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    public void setFullscreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
               WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void setNoTitle() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Static so the dialog texts can be built without an instance. Both helpers read from the
     * ProvisionManager singleton through the application context.
     */
    static String getProductUrl() {
        return ProvisionManager.getInstance(App.getContext()).accurisGetProductUrl();
    }

    static String getServiceName() {
        return ProvisionManager.getInstance(App.getContext()).accurisGetServiceName();
    }

}
