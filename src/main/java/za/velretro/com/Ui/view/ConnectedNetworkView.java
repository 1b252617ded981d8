/*
 * Shows a clickable row for the current network: its icon, name, a secondary text line and a
 * signal-level icon. The overridden setOnClickListener keeps the listener in a field, so View's
 * own click handling never sees it. onTouchEvent calls it on each ACTION_UP instead.
 * setConnectedSince and setStatus write the same text view, so whichever runs last is shown.
 */
package za.velretro.com.Ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import za.velretro.com.R;

public class ConnectedNetworkView extends RelativeLayout
{
	private ImageView networkIcon;
	private TextView networkName;
	private TextView connectedSince;
	private ImageView signalIcon;
	private OnClickListener clickListener;

	public ConnectedNetworkView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		View.inflate(context, R.layout.connected_network_view, this);

		setClickable(true);

		this.networkIcon = (ImageView) findViewById(R.id.network_icon);
		this.networkName = (TextView) findViewById(R.id.network_name);
		this.connectedSince = (TextView) findViewById(R.id.connected_since);
		this.signalIcon = (ImageView) findViewById(R.id.wifi_connected_signal);
		// setSignalLevel later picks the shown image through setImageLevel on this drawable,
		// starting from an empty state set.
		this.signalIcon.setImageResource(R.drawable.wifi_connected_signal);
		this.signalIcon.setImageState(new int[]{}, true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Fires on every ACTION_UP, whether or not the finger is still over the view, and the
		// event still goes to the superclass afterwards.
		if (this.clickListener != null && event.getAction() == MotionEvent.ACTION_UP)
		{
			this.clickListener.onClick(this);
		}
		return super.onTouchEvent(event);
	}

	public void setConnectedSince(String value)
	{
		this.connectedSince.setText(value);
	}

	public void setNetworkIcon(Bitmap value)
	{
		this.networkIcon.setImageBitmap(value);
	}

	public void setNetworkName(String value)
	{
		this.networkName.setText(value);
	}

	@Override
	public void setOnClickListener(OnClickListener l)
	{
		this.clickListener = l;
	}

	public void setSignalLevel(int value)
	{
		this.signalIcon.setImageLevel(value);
	}

	public void setStatus(String value)
	{
		this.connectedSince.setText(value);
	}
}
