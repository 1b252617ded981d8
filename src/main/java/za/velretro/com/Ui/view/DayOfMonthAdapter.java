/*
 * Backs the day-of-month picker grid with a fixed 28 cells labelled 1 to 28. Each cell is a
 * freshly inflated TextView. The adapter reads the owning dialog's selectedDay to colour the
 * matching cell. It also records the layout's default text colour in the dialog's static field, so
 * the dialog can later reset highlights.
 */
package za.velretro.com.Ui.view;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import za.velretro.com.R;

final class DayOfMonthAdapter
  implements ListAdapter
{
  final DayOfMonthDialog owner;

  DayOfMonthAdapter(DayOfMonthDialog paramDayOfMonthDialog)
  {
    this.owner = paramDayOfMonthDialog;
  }

  public final boolean areAllItemsEnabled()
  {
    return true;
  }

  public final int getCount()
  {
    // The cell count is fixed at 28, so day 29 and above cannot be picked.
    return 28;
  }

  public final Object getItem(int paramInt)
  {
    // The item is the zero-based position, one less than the label shown.
    return new Integer(paramInt);
  }

  public final long getItemId(int paramInt)
  {
    return paramInt;
  }

  public final int getItemViewType(int paramInt)
  {
    return 0;
  }

  public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    // Inflated through the dialog's inflater on every call; convertView is never reused.
    TextView localTextView = (TextView)this.owner.getLayoutInflater().inflate(R.layout.day_of_month_item, null);
    // Captured while the stored value is negative, starting from the -1 the dialog sets.
    if (DayOfMonthDialog.defaultTextColor < 0)
      DayOfMonthDialog.defaultTextColor = localTextView.getCurrentTextColor();
    // selectedDay is the day of the month, one more than the cell position.
    if (paramInt + 1 == this.owner.selectedDay)
      localTextView.setTextColor(this.owner.getContext().getResources().getColor(R.color.dom_text_highlight_color));
    // The label is position + 1, so position 0 shows 1 and position 27 shows 28.
    localTextView.setText("" + (paramInt + 1));
    return localTextView;
  }

  public final int getViewTypeCount()
  {
    return 1;
  }

  public final boolean hasStableIds()
  {
    return true;
  }

  public final boolean isEmpty()
  {
    return false;
  }

  public final boolean isEnabled(int paramInt)
  {
    return true;
  }

  public final void registerDataSetObserver(DataSetObserver paramDataSetObserver)
  {
  }

  public final void unregisterDataSetObserver(DataSetObserver paramDataSetObserver)
  {
  }
}
