package za.velretro.com.Ui;

import android.text.Editable;
import android.text.TextWatcher;

import za.velretro.com.R;

/**
 * Watches the user name the user types on the account screen: an empty user name is refused by
 * keeping the Save button disabled until the field holds text again.
 */
final class AccountTextWatcher implements TextWatcher
{
	final AccountActivity activity;
	final int viewId;

	AccountTextWatcher( final AccountActivity activity, final int viewId )
	{
		this.activity = activity;
		this.viewId = viewId;
	}

	@Override
	public final void afterTextChanged( final Editable editable )
	{
		// Runs after every edit, so the button follows each keystroke. A name of only spaces
		// counts as empty and leaves Save disabled.
		this.activity.findViewById( R.id.btnSave ).setEnabled( editable.toString().trim().length() > 0 );
	}

	@Override
	public final void beforeTextChanged( final CharSequence text, final int start, final int count, final int after )
	{
	}

	@Override
	public final void onTextChanged( final CharSequence text, final int start, final int before, final int count )
	{
	}
}
