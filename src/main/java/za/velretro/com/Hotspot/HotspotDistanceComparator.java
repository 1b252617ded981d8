/*
 * Orders hotspot records by ascending distance, comparing their distance values as boxed doubles;
 * the offline search task uses it to sort database results nearest-first.
 */
package za.velretro.com.Hotspot;

import java.util.Comparator;

final class HotspotDistanceComparator implements Comparator<HotspotRecord>
{

	final OfflineHotspotTask owner;

	HotspotDistanceComparator(final OfflineHotspotTask offlinehotspottask)
	{
		super();
		owner = offlinehotspottask;
	}

	@Override
	public final int compare(final HotspotRecord record1, final HotspotRecord record2)
	{
		return (Double.valueOf(record1.getmDistance())).compareTo(Double.valueOf(record2.getmDistance()));
	}
}
