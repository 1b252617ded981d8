package za.velretro.com.sqm;

/**
 * Marker type with no members.
 */
public interface SqmMarker
{
	//	Empty
}
