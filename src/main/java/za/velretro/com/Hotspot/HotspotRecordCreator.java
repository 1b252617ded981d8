/*
 * Parcelable creator that rebuilds a HotspotRecord from a Parcel through its (Parcel, byte)
 * constructor and allocates typed arrays of the requested size.
 */
package za.velretro.com.Hotspot;

import android.os.Parcel;
import android.os.Parcelable;

/* package */final class HotspotRecordCreator implements Parcelable.Creator<HotspotRecord>
{
    @Override
    public HotspotRecord createFromParcel(Parcel source)
    {
        return new HotspotRecord(source, (byte) 0);
    }

    @Override
    public HotspotRecord[] newArray(int size)
    {
        return new HotspotRecord[size];
    }
}
