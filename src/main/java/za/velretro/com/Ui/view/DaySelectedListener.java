/*
 * Receives the zero-based grid position of the day tapped in DayOfMonthDialog.
 */
package za.velretro.com.Ui.view;

public abstract interface DaySelectedListener
{
  public abstract void onItemSelected(int paramInt);
}
