/*
 * Holds one hotspot site as a plain value object: SSID, coordinates, distance, address parts,
 * provider, site type, ids, media type, two image resource ids and a map search name. It is
 * Parcelable so records can move between Android components, and the parcel constructor reads
 * fields in exactly the order writeToParcel writes them. Provider name, region and media access
 * type have setters but no getters in this class; they travel in the parcel and appear in
 * toString.
 */
package za.velretro.com.Hotspot;

import android.os.Parcel;
import android.os.Parcelable;

public class HotspotRecord implements Parcelable {

	private String mSsid;
	private double mLatitude;
	private double mLongitude;
	/**
	 * -1 marks a distance that was never set; it stays -1 after a parcel round trip if no distance
	 * was assigned.
	 */
	private double mDistance = -1;
	private String mSiteAddress;
	private String mSiteName;
	private String mCity;
	private String mState;
	private String mCountry;
	private String mRegion;
	private String mProviderName;
	private String mSiteType;

	private String mPopID;
	private String mUID;
	private String mMediaAccessType;

	/**
	 * Android resource ids chosen by site type; both stay 0 if never assigned.
	 */
	private int mImageResource;
	private int mImagePreviewResource;

	private String mMapSearchName;

	
	public HotspotRecord() {
	}

	/**
	 * Must read in the same order writeToParcel writes; swapping any two reads shifts values
	 * silently, for example exchanging latitude and longitude.
	 */
	private HotspotRecord(Parcel in) {
		mSsid = in.readString();
		mLatitude = in.readDouble();
		mLongitude = in.readDouble();
		mDistance = in.readDouble();
		mSiteAddress = in.readString();
		mSiteName = in.readString();
		mCity = in.readString();
		mState = in.readString();
		mCountry = in.readString();
		mRegion = in.readString();
		mProviderName = in.readString();
		mSiteType = in.readString();
		
		mPopID = in.readString();
		mUID = in.readString();
		mMediaAccessType = in.readString();
		mImageResource = in.readInt();
		mImagePreviewResource = in.readInt();
		mMapSearchName = in.readString();
	}

	/**
	 * The byte argument is ignored; it only provides a package-visible constructor alongside the
	 * private one.
	 */
	HotspotRecord(Parcel in, byte unused) {
		this(in);
	}

	public String getmCity() {
		return mCity;
	}

	public String getmCountry() {
		return mCountry;
	}

	public double getmDistance() {
		return mDistance;
	}

	public int getmImagePreviewResource() {
		return mImagePreviewResource;
	}

	public int getmImageResource() {
		return mImageResource;
	}

	public double getmLatitude() {
		return mLatitude;
	}

	public double getmLongitude() {
		return mLongitude;
	}

	public String getmMapSearchName() {
		return mMapSearchName;
	}

	public String getmPopID() {
		return mPopID;
	}

	public String getmSiteAddress() {
		return mSiteAddress;
	}

	public String getmSiteName() {
		return mSiteName;
	}

	public String getmSiteType() {
		return mSiteType;
	}

	public String getmSsid() {
		return mSsid;
	}

	public String getmState() {
		return mState;
	}

	public String getmUID() {
		return mUID;
	}

	public void setmCity(String paramString) {
		this.mCity = paramString;
	}

	public void setmCountry(String paramString) {
		this.mCountry = paramString;
	}

	public void setmDistance(double paramDouble) {
		this.mDistance = paramDouble;
	}

	public void setmImagePreviewResource(int paramInt) {
		this.mImagePreviewResource = paramInt;
	}

	public void setmImageResource(int paramInt) {
		this.mImageResource = paramInt;
	}

	public void setmLatitude(double paramDouble) {
		this.mLatitude = paramDouble;
	}

	public void setmLongitude(double paramDouble) {
		this.mLongitude = paramDouble;
	}

	public void setmMapSearchName(String paramString) {
		this.mMapSearchName = paramString;
	}

	public void setmMediaAccessType(String paramString) {
		this.mMediaAccessType = paramString;
	}

	public void setmPopID(String paramString) {
		this.mPopID = paramString;
	}

	public void setmProviderName(String paramString) {
		this.mProviderName = paramString;
	}

	public void setmRegion(String paramString) {
		this.mRegion = paramString;
	}

	public void setmSiteAddress(String paramString) {
		this.mSiteAddress = paramString;
	}

	public void setmSiteName(String paramString) {
		this.mSiteName = paramString;
	}

	public void setmSiteType(String paramString) {
		this.mSiteType = paramString;
	}

	public void setmSsid(String paramString) {
		this.mSsid = paramString;
	}

	public void setmState(String paramString) {
		this.mState = paramString;
	}

	public void setmUID(String paramString) {
		this.mUID = paramString;
	}

	@Override
	public String toString() {
		return "HotspotRecord [mSsid=" + this.mSsid + ", mLatitude="
				+ this.mLatitude + ", mLongitude=" + this.mLongitude
				+ ", mDistance=" + this.mDistance + ", mSiteAddress="
				+ this.mSiteAddress + ", mSiteName=" + this.mSiteName
				+ ", mCity=" + this.mCity + ", mState=" + this.mState
				+ ", mCountry=" + this.mCountry + ", mRegion=" + this.mRegion
				+ ", mProviderName=" + this.mProviderName + ", mSiteType="
				+ this.mSiteType + ", mPopID=" + this.mPopID + ", mUID="
				+ this.mUID + ", mMediaAccessType=" + this.mMediaAccessType
				+ ", mImageResource=" + this.mImageResource
				+ ", mImagePreviewResource=" + this.mImagePreviewResource
				+ ", mMapSearchName=" + this.mMapSearchName + "]";
	}

	/**
	 * 0 because the parcel carries only strings, doubles and ints, with no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * The flags argument is ignored; the field order here is the contract the parcel constructor
	 * relies on.
	 */
	public void writeToParcel(Parcel paramParcel, int paramInt) {
		paramParcel.writeString(this.mSsid);
		paramParcel.writeDouble(this.mLatitude);
		paramParcel.writeDouble(this.mLongitude);
		paramParcel.writeDouble(this.mDistance);
		paramParcel.writeString(this.mSiteAddress);
		paramParcel.writeString(this.mSiteName);
		paramParcel.writeString(this.mCity);
		paramParcel.writeString(this.mState);
		paramParcel.writeString(this.mCountry);
		paramParcel.writeString(this.mRegion);
		paramParcel.writeString(this.mProviderName);
		paramParcel.writeString(this.mSiteType);
		paramParcel.writeString(this.mPopID);
		paramParcel.writeString(this.mUID);
		paramParcel.writeString(this.mMediaAccessType);
		paramParcel.writeInt(this.mImageResource);
		paramParcel.writeInt(this.mImagePreviewResource);
		paramParcel.writeString(this.mMapSearchName);
	}
	
	/**
	 * Android finds a Parcelable's CREATOR field by name, so this field must stay public, static
	 * and named CREATOR.
	 */
	public static final Parcelable.Creator CREATOR = new HotspotRecordCreator();
}
