package za.velretro.com.Ui.roboto;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView drawn in Roboto, in the style its "typeface" attribute names.
 */
public class RobotoTextView extends TextView {

	public RobotoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// In the layout editor the asset font is not loaded and the default typeface is drawn.
		if (!isInEditMode()) {
			setTypeface(TypefaceLoader.obtainTypeface(context, attrs));
		}
	}
}
