/*
 * Request state: no request yet, single fix, or continuous updates.
 */
package za.velretro.com.osplugin.location;

public enum UpdateType
{
	NONE,
	MONO,
	ALWAYS
}
