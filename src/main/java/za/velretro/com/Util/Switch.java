package za.velretro.com.Util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The on/off switch of the hotspot finder screens (offline data, distance unit). The platform
 * switch does the work; the class keeps the name the layouts and screens use.
 */
public class Switch extends android.widget.Switch
{
	/**
	 * The only constructor, the one that layout inflation calls with the XML attributes.
	 */
	public Switch(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
