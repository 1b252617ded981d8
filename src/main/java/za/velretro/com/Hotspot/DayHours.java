/*
 * Opening and closing time strings for one day of a place's hours.
 */
package za.velretro.com.Hotspot;

public final class DayHours 
{
	public String open;
	public String close;
	final HotspotGPRecord record;
	
	public DayHours(HotspotGPRecord hotspotGPRecord) 
	{
		this.record = hotspotGPRecord;
	}
}
