/*
 * Spinner selection listener for the account screen that records the chosen domain's text and its
 * position in fields on the activity.
 */
package za.velretro.com.Ui;

import android.view.View;
import android.widget.AdapterView;

final class DomainSelectionListener
implements AdapterView.OnItemSelectedListener
{
	final AccountActivity activity;

	private DomainSelectionListener( final AccountActivity activity )
	{
		this.activity = activity;
	}

	DomainSelectionListener( final AccountActivity activity, final byte marker )
	{
		this( activity );
	}

	@Override
	public final void onItemSelected( final AdapterView<?> parent,
		final View view, final int position, final long id )
	{
		// The item's toString value and its position are stored together, so the text and the
		// index always describe the same selection.
		this.activity.selectedDomain = parent.getItemAtPosition( position ).toString();
		this.activity.domainIndex = position;
	}

	@Override
	public final void onNothingSelected( final AdapterView<?> parent )
	{
		/* do nothing */
	}
}
