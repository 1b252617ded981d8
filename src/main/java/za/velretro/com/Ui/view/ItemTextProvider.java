/*
 * Supplies the display text for the item at a given integer index.
 */
package za.velretro.com.Ui.view;

public abstract interface ItemTextProvider
{
  public abstract String getText(int paramInt);
}
