/*
 * Callbacks from WiFiKeyDialog; a true return from either button's callback closes the dialog.
 */
package za.velretro.com.Ui;

public interface WiFiKeyDialogListener {
    boolean onCancelClick();

    boolean onOkClick(String networkName, String key, boolean secured);
}
