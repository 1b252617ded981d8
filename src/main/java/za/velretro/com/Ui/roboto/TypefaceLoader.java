package za.velretro.com.Ui.roboto;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.SparseArray;

import za.velretro.com.ResourceIds;

/**
 * Loads the Roboto font from the app's assets once and hands out its styles: the typeface number
 * is a Typeface style (0 normal, 1 bold, 2 italic, 3 bold italic).
 */
public final class TypefaceLoader {
	private static final String FONT_PATH = "fonts/Roboto-Regular.ttf";
	private static final SparseArray<Typeface> typefaces = new SparseArray<Typeface>();

	private TypefaceLoader() {
	}

	/**
	 * This is synchronized because all views share the SparseArray cache.
	 */
	public static synchronized Typeface obtaintTypeface(Context context, int typefaceValue) {
		Typeface typeface = typefaces.get(typefaceValue);
		if (typeface == null) {
			// The regular font is cached under style 0 and serves as the family for every other
			// style, so the asset is read only once.
			Typeface family = typefaces.get(Typeface.NORMAL);
			if (family == null) {
				family = Typeface.createFromAsset(context.getApplicationContext().getAssets(), FONT_PATH);
				typefaces.put(Typeface.NORMAL, family);
			}
			// Bold and italic are derived from the regular file. There are no separate font files.
			typeface = Typeface.create(family, typefaceValue);
			typefaces.put(typefaceValue, typeface);
		}
		return typeface;
	}

	/**
	 * The typeface the view's "typeface" attribute asks for (normal when it asks for none).
	 */
	static Typeface obtainTypeface(Context context, AttributeSet attrs) {
		TypedArray values = context.obtainStyledAttributes(attrs, ResourceIds.RobotoTextView);
		int typefaceValue = values.getInt(ResourceIds.RobotoTextView_typeface, Typeface.NORMAL);
		// The value has already been read, so the array can be recycled before the lookup.
		values.recycle();
		return obtaintTypeface(context, typefaceValue);
	}
}
