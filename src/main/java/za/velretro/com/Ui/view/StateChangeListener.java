/*
 * Callback that is handed a single boolean when a state changes.
 */
package za.velretro.com.Ui.view;

public abstract interface StateChangeListener
{
  public abstract void stateChanged(boolean paramBoolean);
}
