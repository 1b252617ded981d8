package za.velretro.com.Ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Watches a login field and updates the add and delete buttons.
 */
final class LoginFieldWatcher implements TextWatcher, View.OnTouchListener, TextView.OnEditorActionListener {
    final ManualNetworkLoginActivity activity;
    final ImageButton button;
    final View view;

    LoginFieldWatcher(ManualNetworkLoginActivity loginActivity, ImageButton imageButton, View containerView) {
        activity = loginActivity;
        button = imageButton;
        view = containerView;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // An empty field hides add and hides its own button, keeping at most one empty row in the
        // list.
        if (editable.toString().length() == 0) {
            activity.addButton.setVisibility(View.GONE);
            /*
             * use INVISIBLE so the button keeps occupying its space in the layout
             */
            button.setVisibility(View.INVISIBLE);
            // Only one empty row is kept: an older empty row is removed when a different one
            // becomes empty.
            if (activity.lastEmptyItem != null && activity.lastEmptyItem != view) {
                activity.itemContainer.removeView(activity.lastEmptyItem);
            }

            activity.lastEmptyItem = view;
        } else {
            // A row that gets text stops counting as the empty one, so it is not removed later.
            if (activity.lastEmptyItem == view)
                activity.lastEmptyItem = null; // nullify old empty item if the
            // user decided to enter a login in
            // that one

            activity.saveButton.setEnabled(true);
            // Icons are refreshed before add and this row's button are made visible again.
            activity.setupAddRemoveIcons();
            
            activity.addButton.setVisibility(View.VISIBLE);
            button.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        /*
         * show the add button when the user finishes editing a non-empty field
         */
        if (actionId == EditorInfo.IME_ACTION_DONE && view.getText().toString().length() != 0) {
            activity.addButton.setVisibility(View.VISIBLE);
        }

        // Returning false keeps the default editor action, such as hiding the keyboard.
        return false;
    }

    @Override
    public final void onTextChanged(CharSequence sequence, int start, int count, int after) {
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Does not consume touches.
        return false;
    }
}
