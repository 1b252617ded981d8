/*
 * Metric units: none, megabits per second, milliseconds or percent.
 */
package za.velretro.com.config;

public enum MetricUnit
{
  NONE,
  MEGABITSPERSEC,
  MILLISEC,
  PERCENT;
}
