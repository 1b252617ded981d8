/*
 * Parcelable creator that rebuilds ProvisionMessageParceable objects through their Parcel
 * constructor and allocates arrays of them whose slots start null.
 */
package za.velretro.com.Update;

import android.os.Parcel;
import android.os.Parcelable;

final class ProvisionMessageCreator
  implements Parcelable.Creator
{
  @Override
  public final ProvisionMessageParceable createFromParcel(Parcel paramParcel)
  {
    return new ProvisionMessageParceable(paramParcel);
  }
  
  @Override
  public final ProvisionMessageParceable[] newArray(int paramInt)
  {
    return new ProvisionMessageParceable[paramInt];
  }
}
