/*
 * Keeps the domain dropdown of AccountActivity in step with its domain text field. On each touch
 * of the spinner, a typed domain that matches no stored domain is offered as an extra first entry.
 * Once the text is emptied, that extra entry is dropped again. When the text is empty or already
 * stored, the selected domain is written back into the text field. On selection, the chosen item
 * is copied into the text field and its index recorded, unless the activity marks the domain as
 * typed; the activity is notified either way.
 */
package za.velretro.com.Ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;

import za.velretro.com.Util.StringUtils;
import za.velretro.com.config.ConfigManager;

/**
 * Light-weight listener for Dropdown Spinner
 */
final class AccountSpinnerListener implements View.OnTouchListener, AdapterView.OnItemSelectedListener {
    final AccountActivity activity;

    AccountSpinnerListener(AccountActivity accountActivity) {
        activity = accountActivity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        var configMgr = ConfigManager.getInstance(activity.getApplicationContext());
        var domainSettings = configMgr.getAccounts();

        // A copy of the stored domains. The typed entry is later added only to a further copy, so
        // the stored list is not changed.
        var currentDomainList = (ArrayList<String>) domainSettings.getDomainList().clone();
        var enteredText = activity.domainEdit.getText().toString();

        var domainsAdapter = new ArrayAdapter<>(activity,
                android.R.layout.simple_spinner_item,
                domainSettings.getDomainList());
        domainsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        var duplicated = false;
        // The match ignores case, so typed "ABC.net" counts as a duplicate of a stored "abc.net".
        for (var domain : currentDomainList) {
            if (domain.compareToIgnoreCase(enteredText) == 0)
                duplicated = true;
        }

        if (!duplicated) {
            if (!StringUtils.isNullOrEmpty(enteredText)) {
                var updatedDomainList = (ArrayList<String>) currentDomainList.clone();
                updatedDomainList.add(0, enteredText);
                var spinnerEditAdapter = new ArrayAdapter<>(activity,
                        android.R.layout.simple_spinner_item,
                        updatedDomainList);
                spinnerEditAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                activity.domainSpinnerEdit.setAdapter(spinnerEditAdapter);
            } else {
                var adapter = (SpinnerAdapter) activity.domainSpinnerEdit.getAdapter();
                if (adapter != null) {
                    // An adapter larger than the stored list means the typed entry was added on an
                    // earlier touch. With stored a, b and an adapter of x, a, b, the count is 3
                    // against 2, so the plain list is restored.
                    if (adapter.getCount() > currentDomainList.size()) {
                        activity.domainSpinnerEdit.setAdapter(domainsAdapter);
                        // The plain list lacks the typed entry at the front, so the stored
                        // position moves back by one.
                        if (activity.domainIndex > 0)
                            activity.domainIndex--;
                    }
                }
            }
        }
        // Restore the selected domain when the text is a known domain or empty
        if (duplicated || StringUtils.isNullOrEmpty(enteredText)) {
            // Reads the entry at the stored index of whichever adapter is set at this point.
            var text = (String) activity.domainSpinnerEdit.getItemAtPosition(activity.domainIndex);

            if (!StringUtils.isNullOrEmpty(text))
                activity.domainEdit.setText(text);
            else {
                var adapter = (SpinnerAdapter) activity.domainSpinnerEdit.getAdapter();
                // A spinner with no adapter or no entries is given the stored list, so it has
                // something to show.
                if (adapter == null || adapter.getCount() == 0) {
                    activity.domainSpinnerEdit.setAdapter(domainsAdapter);
                }
            }
        }

        // Returning false leaves the touch unconsumed, so the spinner still handles it as usual.
        return false;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // While the domain is marked as typed, the text field and index stay as they are, so a
        // selection does not overwrite the user's text.
        if (!activity.domainTyped) {
            var domainString = parent.getItemAtPosition(position).toString();
            activity.domainEdit.setText(domainString);
            activity.domainIndex = position;
        }
        activity.onDomainSelected();
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
        // Do nothing
    }
}
