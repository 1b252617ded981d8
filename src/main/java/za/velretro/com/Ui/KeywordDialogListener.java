package za.velretro.com.Ui;

/**
 * Listener used by the hotspot activities to be notified when the user
 * makes a selection from the keyword dialog.
 */
public interface KeywordDialogListener {

    /**
     * Called when the user makes a selection from the keyword dialog.
     */
    void onFinishKeywordFragmentDialog(String keyword, String hint);

}
