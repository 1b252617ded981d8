/*
 * Implemented by a host activity to take over the Cancel button; MessageDialogFragment picks it up
 * in onAttach.
 */
package za.velretro.com.Ui.dialog;

public interface CancelListener {
	void onClickCancel();
}
