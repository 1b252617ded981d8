package za.velretro.com.Ui.dialog;

/**
 * Callbacks for the activate later dialog buttons, implemented by the screen that shows the
 * dialog.
 */
public interface DialogActionListener {
    /**
     * click on Activate later button in activate later dialog
     */
    void onClickActivateLater();

    /**
     * Click on Try Again button
     */
    void onClickTryAgain();
}
