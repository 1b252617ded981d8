package za.velretro.com.Ui;

/**
 * Must implement this interface in your activity in order to receive callbacks
 * for the filter-fragment-dialog.
 */
public interface FilterDialogCallback {

	/**
	 * This method will be invoked when the filter dialog is paused.
	 * 
	 */
	void onFinishFilterFragmentDialog();

}
