package za.velretro.com.Ui;

import za.velretro.com.Ui.dialog.CancelListener;
import za.velretro.com.Ui.dialog.OkListener;

/**
 * Receives the OK and Cancel buttons of a DialogController's alert.
 */
public interface DialogCallback extends OkListener, CancelListener {
}
