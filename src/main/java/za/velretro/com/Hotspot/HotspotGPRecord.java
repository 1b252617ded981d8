/*
 * Holds details of one place: address, phone, website, status, an open-now flag, a detail
 * reference, and two raw maps for photo references and daily hours. The string helpers flatten
 * these maps for toString, and reset sets every field to null, maps included.
 */
package za.velretro.com.Hotspot;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class HotspotGPRecord 
{
	private String mIsOpenNow = null;
	private String mDetailReference = null;
	private Map mPhotoReferenceMap = new HashMap();
	private String mFormattedAddress = null;
	private String mPhone = null;
	private Map mOpenHoursMap = new HashMap();
	private String mWebsite = null;
	private String mStatus = null;
	
	/**
	 * Renders each entry as "Day <key> <open> <close>; ". For example, key "1" with hours "0900"
	 * and "1700" gives "Day 1 0900 1700; ". Keys must be Strings and values DayHours, or the casts
	 * throw. The order follows the map's iteration, which is unspecified for a HashMap. A null map
	 * returns null and an empty one returns "".
	 */
	public final String getOpenHoursMapString(Map map) 
	{
		if(map != null) 
		{
			StringBuilder sb3 = new StringBuilder();
			for(String key : (Set<String>) map.keySet()) 
			{
				sb3.append("Day ").append(key).append(" ");
				DayHours dayHours = (DayHours) map.get(key);
				sb3.append(dayHours.open).append(" ").append(dayHours.close).append("; ");
			}
			
			return sb3.toString();
		}
		return null;
	}
	
	/**
	 * @return Map [Day1, Dayhours_Day1, Day2, Dayhours_Day2, ..., Dayn, Dayhours_Dayn]
	 */
	public final Map getmOpenHoursMap() 
	{
		return mOpenHoursMap;
	}
	
	public final String getmDetailReference() 
	{
		return mDetailReference;
	}
	
	/**
	 * Same pattern as the hours string: each entry becomes "Reference <key> <value>; " with the
	 * value cast to String, and a null map gives null.
	 */
	public final String getPhotoReferenceMapString(Map map) 
	{
		if(map != null) 
		{
			StringBuilder sb2 = new StringBuilder();
			for(String key : (Set<String>) map.keySet()) 
			{
				sb2.append("Reference ").append(key).append(" ");
				sb2.append((String) map.get(key)).append("; ");
			}
			
			return sb2.toString();
		}
		return null;
	}
	
	/**
	 * @return Map [reference1, photoReference_1, reference2, photoReference_2, ..., referencen, photoReference_n]
	 */
	public final Map getmPhotoReferenceMap() 
	{
		return mPhotoReferenceMap;
	}
	
	public final String getmPhone() 
	{
		return mPhone;
	}
	
	public final String getmStatus()
	{
		return mStatus;
	}
	
	public final String getmWebsite() 
	{
		return mWebsite;
	}
	
	public final String getmIsOpenNow() 
	{
		return mIsOpenNow;
	}
	
	/**
	 * After reset the map getters return null rather than empty maps, so callers must check before
	 * iterating; toString then prints null for both.
	 */
	public final void reset() 
	{
		mIsOpenNow = null;
		mDetailReference = null;
		mPhotoReferenceMap = null;
		mFormattedAddress = null;
		mPhone = null;
		mOpenHoursMap = null;
		mWebsite = null;
		mStatus = null;
	}
	
	public final void setmDetailReference(String reference) 
	{
		this.mDetailReference = reference;
	}
	
	public final void setmFormattedAddress(String formattedAddress) 
	{
		this.mFormattedAddress = formattedAddress;
	}
	
	public final void setmIsOpenNow(String isOpenNow) 
	{
		this.mIsOpenNow = isOpenNow;
	}
	
	/**
	 * @param map [Day1, Dayhours_Day1, Day2, Dayhours_Day2, ..., Dayn, Dayhours_Dayn]
	 */
	public final void setmOpenHoursMap(Map map) 
	{
		// Stores the caller's map itself, so later changes to that map show through here.
		this.mOpenHoursMap = map;
	}
	
	public final void setmPhone(String phone) 
	{
		this.mPhone = phone;
	}
	
	/**
	 * @param map [reference1, photoReference_1, reference2, photoReference_2, ..., referencen, photoReference_n]
	 */
	public final void setmPhotoReferenceMap(Map map) 
	{
		this.mPhotoReferenceMap = map;
	}
	
	public final void setmStatus(String status) 
	{
		this.mStatus = status;
	}
	
	public final void setmWebsite(String website) 
	{
		this.mWebsite = website;
	}
	
	@Override
	public final String toString() 
	{
		return "HotspotGPRecord [mIsOpenNow=" + mIsOpenNow + ", mDetailReference=" 
					+ mDetailReference + ", mPhotoReferenceMap=" 
					+ getPhotoReferenceMapString(mPhotoReferenceMap)
					+ ", mFormattedAddress=" + mFormattedAddress + ", mPhone=" 
					+ mPhone + ", mOpenHoursMap=" 
					+ getOpenHoursMapString(mOpenHoursMap) + ", mWebsite=" 
					+ mWebsite + ", mStatus=" + mStatus + "]";
	}
}
