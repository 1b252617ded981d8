/*
 * Carries a ProvisionState and an ActivationStatus through an Android Parcel as their enum
 * ordinals. The Parcel constructor reads them in the order writeToParcel writes them, mode first,
 * so the two methods must stay in step. Reordering either enum's constants changes what a stored
 * ordinal means.
 */
package za.velretro.com.Update;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("rawtypes")
public class ProvisionMessageParceable implements Parcelable
{
  private ProvisionState mode;
  private ActivationStatus activationStatus;
  /**
   * Factory that Android uses to rebuild instances from a Parcel.
   */
  public static final Parcelable.Creator CREATOR = new ProvisionMessageCreator();

  public ProvisionMessageParceable(Parcel paramParcel)
  {
    // Indexes values() by the stored ordinal, so the reading side must declare the same constants
    // in the same order as the writing side.
    this.mode = ProvisionState.values()[paramParcel.readInt()];
    this.activationStatus = ActivationStatus.values()[paramParcel.readInt()];
  }

  public int describeContents()
  {
    int i = 0;

    return i;
  }

  public void writeToParcel(Parcel paramParcel, int paramInt)
  {
    if (this.mode != null)
      paramParcel.writeInt(this.mode.ordinal());

    if (this.activationStatus != null)
      paramParcel.writeInt(this.activationStatus.ordinal());
  }
}
