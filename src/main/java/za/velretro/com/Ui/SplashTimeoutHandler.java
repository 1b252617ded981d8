/*
 * Decides what the splash screen shows when a delayed message arrives. A message whose what equals
 * SplashActivity.initialState ends the splash: it opens the main dashboard if
 * SplashActivity.registered is set, and otherwise closes the screen. Any other message checks the
 * bundle state and pending registration through the ProvisionManager singleton and updates the
 * ActivationDialogHelper view. If neither check gives a result to show, it re-posts initialState
 * so that a later pass takes the ending branch.
 */
package za.velretro.com.Ui;

import android.os.Handler;
import android.os.Message;

import za.velretro.com.Ui.dialog.ActivationDialogHelper;
import za.velretro.com.Update.ProvisionManager;
import za.velretro.com.Update.ProvisionStatus;
import za.velretro.com.Update.ResultState;
import za.velretro.com.Util.App;
import za.velretro.com.Util.AppLogger;

final class SplashTimeoutHandler extends Handler {
    private final SplashActivity activity;
    private ActivationDialogHelper splashView;

    public SplashTimeoutHandler(SplashActivity splashActivity, ActivationDialogHelper splashView) {
        this.activity = splashActivity;
        this.splashView = splashView;
    }

    @Override
    public final void handleMessage(Message msg) {
        AppLogger.info("OM.SplashActivity", "timeout elapsed");
        super.handleMessage(msg);
        if (msg.what == SplashActivity.initialState) {
            AppLogger.error("OM.SplashActivity", "finishing");
            // With no activity there is nothing to open or close, so the message is dropped.
            if (this.activity != null) {
                if (SplashActivity.registered) {
                    this.activity.openMainDashboard();
                } else {
                    this.activity.finish();
                }
            }
        } else {
            ProvisionManager provision = ProvisionManager.getInstance(App.getContext());
            AppLogger.error("OM.SplashActivity", "Status: " + provision.getLastProvisionStatus());
            ResultState bundleState = provision.getBundleState();
            // The bundle state is checked before registration is retried, so a bundle that is
            // still processing or has failed never leads to a retry.
            if (bundleState == ResultState.PROCESSING) {
                this.splashView.showLoadingProgress();
            } else if (bundleState == ResultState.FAILED) {
                this.splashView.showInstallError();
            } else {
                ProvisionStatus status = provision.retryPendingRegistration();
                if (status == ProvisionStatus.STATUS_ACCURIS_REGISTRATION_IN_PROGRESS) {
                    AppLogger.info("OM.SplashActivity", "registration in progress");
                    this.splashView.accurisShowRegistrationProgress(SplashActivity.getServiceName());
                } else if (status == ProvisionStatus.STATUS_INTERNAL_ERROR) {
                    this.splashView.showInstallError();
                } else if (status == ProvisionStatus.STATUS_ACCURIS_CONNECTION_ERROR) {
                    this.splashView.accurisShowNoConnectionMessage(SplashActivity.getServiceName(), SplashActivity.getProductUrl());
                } else {
                    // Any status not handled above ends the splash later: 3000 ms from now this
                    // handler receives initialState and takes the first branch.
                    sendEmptyMessageDelayed(SplashActivity.initialState, 3000L);
                }
            }
        }
    }
}
