/*
 * Forwards every checked-state change to AccountActivity.onAutoConnectChanged with the stored
 * activity, ignoring which button fired and its new state.
 */
package za.velretro.com.Ui;

import android.widget.CompoundButton;

final class AccountSwitchListener implements CompoundButton.OnCheckedChangeListener{

    final AccountActivity activity;

    AccountSwitchListener(AccountActivity activity) {
        super();
        this.activity = activity;
    }

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean checked) {
		AccountActivity.onAutoConnectChanged(activity);
	}
}
