package za.velretro.com.Ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class FilterDialogKeyListener implements DialogInterface.OnKeyListener {
	
	 final HotspotFilterDialog fragment;

     FilterDialogKeyListener(HotspotFilterDialog fragment) {
         super();
         this.fragment = fragment;
     }
     
	// Consumes the search and back keys so they don't dismiss the dialog
	@Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true consumes the key; every other key falls through to normal handling.
        return keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK;
    }
}
