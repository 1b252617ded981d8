/*
 * Shows a status panel with a state icon, status text and a signal-strength label. It also has a
 * details area (network icon, name, connected-since) and an action text that takes the details
 * area's place. showAction and showConnectionInfo switch between the details area and the action
 * text. showNetworkStatus picks the icon for each ConnectionState and clears the signal label when
 * offline or online over mobile. showSignalQuality writes a localized label into it. As in the
 * other views, the click listener is stored locally and called from onTouchEvent on ACTION_UP.
 */
package za.velretro.com.Ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import za.velretro.com.R;
import za.velretro.com.Ui.roboto.RobotoTextView;

public class ConnectionStatusView extends LinearLayout
{
	private TextView statusText;
	private ImageView networkIcon;
	private ImageView statusIcon;
	private LinearLayout detailsLayout;
	private View.OnClickListener clickListener;
	private RobotoTextView signalStrengthText;

	private TextView actionText;
	private TextView networkNameText, connectedSinceText;
	public ConnectionStatusView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		View.inflate(context, R.layout.connection_status_view, this);

		setClickable(true);

		this.statusIcon = (ImageView) findViewById(R.id.network_status_icon);
		
		this.networkIcon = (ImageView) findViewById(R.id.network_icon);
		this.statusText = (TextView) findViewById(R.id.status);
		this.detailsLayout = (LinearLayout) findViewById(R.id.details);
		this.networkNameText = (TextView) findViewById(R.id.network_name);
		this.connectedSinceText = (TextView) findViewById(R.id.connected_since);
		this.actionText = (TextView) findViewById(R.id.action);
		
		
		signalStrengthText = (RobotoTextView)findViewById(R.id.text_signal_strength);
	}

	private void clearSignalStrength()
	{
		// Emptying the text rather than hiding the view keeps the label's place in the layout.
		signalStrengthText.setText("");
	}
	
    /**
     * Builds "<signal label>: <quality>" from string resources, where HIGH maps to excellent,
     * AVERAGE to good and LOW to poor. Any other value, including null, keeps the good default.
     */
    private void setSignalIndicator(UsageLevel level)
    {
		String text = getResources().getString(R.string.good); //default
		String sigText = getResources().getString(R.string.signal_strength_lbl);
		if (level == UsageLevel.HIGH)
			text = getResources().getString(R.string.excellent);
		else if (level == UsageLevel.AVERAGE)
				text = getResources().getString(R.string.good);
		else if (level == UsageLevel.LOW)
					text = getResources().getString(R.string.poor);
		
		text = sigText.concat(": ").concat(text);
		signalStrengthText.setText(text);
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// The listener is set only through the overridden setOnClickListener, so this ACTION_UP
		// check is the only place it is called.
		if (clickListener != null)
		{
			if (event.getAction() == MotionEvent.ACTION_UP)
				clickListener.onClick(this);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void setOnClickListener(OnClickListener l)
	{
		this.clickListener = l;
	}

	public void setStatus(String text)
	{
		this.statusText.setText(text);
	}
	
	
	public void showAction(String text) {
		// The details area is removed with GONE while the action text takes its place.
		detailsLayout.setVisibility(View.GONE);
		actionText.setVisibility(View.VISIBLE);
		actionText.setText(text);
	}
	
	public void showConnectionInfo(Bitmap icon, String name, String connectedSince) {
		networkIcon.setImageBitmap(icon);
		networkNameText.setText(name);
		connectedSinceText.setText(connectedSince);
		detailsLayout.setVisibility(View.VISIBLE);
		// The action text is hidden with INVISIBLE and keeps its space, unlike the details area in
		// showAction.
		actionText.setVisibility(View.INVISIBLE);
	}
	
	public void showNetworkStatus(ConnectionState status, String statusSubType)
	{
		// Online keeps any shown signal text unless the subtype is "mobile"; comparing from the
		// literal also handles a null subtype. ONLINE_NOT_AUTHENTICATED and CONNECTING keep the
		// previous signal text, and a state matching no branch changes nothing.
		if (ConnectionState.ONLINE == status)
		{
			statusIcon.setImageResource(R.drawable.icon_connected);

			if("mobile".equals(statusSubType))
				clearSignalStrength();
	}
		else if (ConnectionState.OFFLINE == status)
		{
			statusIcon.setImageResource(R.drawable.icon_x_gray);
			clearSignalStrength();
		}	
		else if (ConnectionState.ONLINE_NOT_AUTHENTICATED == status)
		{
			statusIcon.setImageResource(R.drawable.icon_attention);
		}	
		else if (ConnectionState.CONNECTING == status)
		{
			statusIcon.setImageResource(R.drawable.icon_connecting);
		}
	}
	
	public void showSignalQuality(UsageLevel level)
	{
		setSignalIndicator(level);
	}
}
