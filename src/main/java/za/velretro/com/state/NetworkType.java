/*
 * Three network types, Undefined declared first, then WIFI and MDS.
 */
package za.velretro.com.state;

public enum NetworkType
{
	Undefined,
    WIFI,
    MDS
}
