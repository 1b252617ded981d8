/*
 * Three usage levels, declared in order from HIGH through AVERAGE to LOW.
 */
package za.velretro.com.Ui.view;

public enum UsageLevel
{
  HIGH,
  AVERAGE,
  LOW;
}
