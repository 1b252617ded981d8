/*
 * Dialog that shows a grid of days 1 to 28 and lets the user tap one. A tap repaints the
 * highlights, stores the day in selectedDay, passes the zero-based position to the
 * DaySelectedListener and then dismisses the dialog. setSelectedDay lets callers preset a day. The
 * adapter reads selectedDay when it builds cells, and clearHighlights resets the visible cells to
 * the shared default colour that the adapter captured.
 */
package za.velretro.com.Ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import za.velretro.com.R;

public final class DayOfMonthDialog extends Dialog
  implements AdapterView.OnItemClickListener
{
  /**
   * Shared by all instances; it stays -1 until DayOfMonthAdapter stores a cell's default text
   * colour.
   */
  static int defaultTextColor = -1;
  private GridView gridView;
  private DaySelectedListener listener;
  private Context context;
  /**
   * Day of the month, one more than its grid position; it is zero until a day is set.
   */
  int selectedDay;

  public DayOfMonthDialog(Context paramContext)
  {
    super(paramContext);

    this.context = paramContext;
    this.gridView = ((GridView)getLayoutInflater().inflate(R.layout.day_of_month_grid_view, null));
    setContentView(this.gridView);
    // The adapter gets this dialog so it can read selectedDay and use its layout inflater.
    this.gridView.setAdapter(new DayOfMonthAdapter(this));
    this.gridView.setOnItemClickListener(this);
    setTitle(R.string.select_dom);
  }

  private void clearHighlights()
  {
    // Only the child views currently attached to the grid are reset.
    for (int i = 0; ; i++)
    {
      if (i >= this.gridView.getChildCount())
        return;
      TextView localTextView = (TextView)this.gridView.getChildAt(i);
      localTextView.setTextColor(defaultTextColor);
    }
  }

  public final String getItemText(int paramInt)
  {
    // Returns an empty string when no child view exists at that position.
    TextView localTextView = (TextView)this.gridView.getChildAt(paramInt);
    return localTextView != null ? localTextView.getText().toString() : "";
  }

  public final void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    // Clicks on anything but a TextView are ignored and leave the dialog open.
    if ((paramView instanceof TextView))
    {
      TextView localTextView = (TextView)paramView;
      clearHighlights();
      localTextView.setTextColor(this.context.getResources().getColor(R.color.dom_text_highlight_color));
      // Stored as the day (position + 1), as the adapter and setSelectedDay read it.
      this.selectedDay = paramInt + 1;

      // The listener receives the zero-based position: tapping the cell labelled 5 passes 4, while
      // selectedDay becomes 5.
      if (this.listener != null)
        this.listener.onItemSelected(paramInt);

      // The dialog closes only after the listener has run.
      dismiss();
    }
  }

  public final void setOnSelectedListener(DaySelectedListener paramDaySelectedListener)
  {
    this.listener = paramDaySelectedListener;
  }

  /**
   * paramInt is the day of the month (1 to 28), shown in the cell at position paramInt - 1.
   * Negative values are ignored and leave the current highlight as it is.
   */
  public final void setSelectedDay(int paramInt)
  {
    if (paramInt < 0)
      return;

    clearHighlights();
    // Day 1 maps to child 0. A day of 0 asks for child -1, for which ViewGroup.getChildAt returns
    // null, so no cell is highlighted, yet selectedDay still becomes 0.
    TextView localTextView = (TextView)this.gridView.getChildAt(paramInt - 1);
    if (localTextView != null)
      localTextView.setTextColor(this.context.getResources().getColor(R.color.dom_text_highlight_color));

    this.selectedDay = paramInt;
  }
}
