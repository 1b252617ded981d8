/*
 * Eight hotspot provider constants, with Unknown and Other first by ordinal.
 */
package za.velretro.com.state;

public enum HotspotProvider
{

	Unknown,
	Other,
	FHIS,
	GIS,
	DeviceScape,
	GC,
	CG,
	OCR

}
