/*
 * Implemented by a host activity to receive OK clicks from MessageDialogFragment dialogs.
 */
package za.velretro.com.Ui.dialog;

public interface OkListener {
	void onClickOk();
}
