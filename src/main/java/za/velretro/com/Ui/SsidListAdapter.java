/*
 * Reads the static NetworksActivity.networkList on every call instead of keeping a copy, so the
 * count and rows follow whatever list that activity holds once update() asks for a redraw. getView
 * reuses recycled rows and sets the name, icon and signal each time.
 */
package za.velretro.com.Ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import za.velretro.com.R;
import za.velretro.com.config.IconCache;
import za.velretro.com.conn.wlan.WiFiNetwork;

/**
 * Rows of the networks screen, one per network of NetworksActivity.networkList: the directory
 * icon, the SSID and the signal level, with the encrypted state on the signal icon.
 */
final class SsidListAdapter extends BaseAdapter
{
	private final Context context;
	final NetworksActivity activity;

	SsidListAdapter( final Context context, final NetworksActivity activity )
	{
		this.context = context;
		this.activity = activity;
	}

	/** Redraws the rows after NetworksActivity has replaced or cleared its list. */
	final void update()
	{
		notifyDataSetChanged();
	}

	@Override
	public final int getCount()
	{
		return NetworksActivity.networkList.size();
	}

	@Override
	public final Object getItem( final int position )
	{
		return NetworksActivity.networkList.get( position );
	}

	@Override
	public final long getItemId( final int position )
	{
		// Positions serve as ids, so an id belongs to a place in the list rather than to a network
		// and changes when the list is reordered.
		return position;
	}

	@Override
	public final View getView( final int position, View row, final ViewGroup parent )
	{
		if( row == null )
		{
			// A row is inflated only when none is offered for reuse; every field below is set on
			// each call because a reused row still shows its previous network.
			row = LayoutInflater.from( this.context ).inflate( R.layout.ssid_list_item, parent, false );
		}
		WiFiNetwork network = (WiFiNetwork) getItem( position );
		((TextView) row.findViewById( R.id.network_name )).setText( network.getSSID() );

		ImageView icon = (ImageView) row.findViewById( R.id.network_icon );
		Bitmap directoryIcon = IconCache.getInstance().getBitmap( this.context, network.getDirID(),
			network.isExclusive() );
		// When the cache has no bitmap for this directory id, the generic Wi-Fi drawable is used,
		// which also replaces a reused row's old icon.
		if( directoryIcon != null )
		{
			icon.setImageBitmap( directoryIcon );
		}
		else
		{
			icon.setImageResource( R.drawable.network_wifi );
		}

		ImageView signal = (ImageView) row.findViewById( R.id.wifi_connected_signal );
		signal.setImageLevel( network.uiSignalLevel );
		// Open networks get an empty state array so a reused row drops the encrypted state of its
		// previous network; the image level selects the signal step.
		signal.setImageState( network.supportsPsk() ? new int[]{ R.attr.state_encrypted } : new int[]{}, true );
		return row;
	}
}
