/*
 * Two connection modes, Auto and Manual, with no attached behavior.
 */
package za.velretro.com.config;

public enum ConnectionMode
{
  Auto,
  Manual;
}
