/*
 * Parcelable.Creator that rebuilds CirclePageIndicator.SavedState objects from a Parcel. newArray
 * returns a null-filled array of the requested size.
 */
package za.velretro.com.Util;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator {

    @Override
    public final CirclePageIndicator.SavedState createFromParcel(Parcel parcel) {
            return new CirclePageIndicator.SavedState(parcel, (byte) 0);
    }

    @Override
    public final CirclePageIndicator.SavedState[] newArray(int size) {
            return new CirclePageIndicator.SavedState[size];
    }
}
