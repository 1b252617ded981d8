/*
 * Three coarse connection levels; declaration order fixes each ordinal.
 */
package za.velretro.com.state;

public enum ConnectionLevel
{
	CONNECTED,
	ONLINE,
	DISCONNECTED, 
}
