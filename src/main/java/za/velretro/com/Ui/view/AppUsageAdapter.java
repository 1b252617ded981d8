/*
 * Feeds a list of AppUsage entries into an Android list, one row per app showing its name, its
 * share of total usage as a whole percent, and a meter bar. The total usage and the row count are
 * fixed in the constructor. The observer methods keep nothing, so later changes to the list are
 * not reported to the list view. Every row is inflated fresh, and no row is enabled for selection.
 */
package za.velretro.com.Ui.view;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import za.velretro.com.R;
import za.velretro.com.broadcast.AppUsage;

public final class AppUsageAdapter
  implements ListAdapter
{
  ArrayList items;
  Activity activity;
  /**
   * Denominator for the percent text; a value of zero or below makes every row show 0%.
   */
  long totalUsage;
  /**
   * Snapshot of the list size taken at construction; getCount returns it even if the list later
   * grows or shrinks.
   */
  int count;

  public AppUsageAdapter(ArrayList paramArrayList, Activity paramActivity, long paramLong)
  {
    this.items = paramArrayList;
    this.activity = paramActivity;
    this.totalUsage = paramLong;
    this.count = paramArrayList.size();
  }

  public final boolean areAllItemsEnabled()
  {
    return true;
  }

  public final int getCount()
  {
    return this.count;
  }

  public final Object getItem(int paramInt)
  {
    return this.items.get(paramInt);
  }

  public final long getItemId(int paramInt)
  {
    // The row position doubles as the id, which hasStableIds declares stable.
    return paramInt;
  }

  public final int getItemViewType(int paramInt)
  {
    return 0;
  }

  public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    // The recycled paramView is discarded and a new row is inflated on each call.
    paramView = this.activity.getLayoutInflater().inflate(R.layout.usage_activity_item, null);
    ((TextView)paramView.findViewById(R.id.app_name)).setText(((AppUsage)this.items.get(paramInt)).getName());
    TextView localTextView = (TextView)paramView.findViewById(R.id.app_usage_amount);
    Object localObject = (AppUsage)this.items.get(paramInt);
    int i;
    // Integer division truncates: usage 250 of a total of 1000 gives 25, and 999 of 1000 gives 99.
    if (this.totalUsage > 0L)
      i = (int)(((AppUsage)localObject).getUsage()*100L/this.totalUsage);
    else
      i = 0;
    localTextView.setText(String.format("%d%%", new Object[]{Integer.valueOf(i)}));
    // For example, an item with usage 100 against a first item of 400 sets the meter to 0.25, and
    // the first row itself gets 1.0 when its usage is non-zero.
    localObject = (UsageMeterView)paramView.findViewById(R.id.app_usage);
    ((UsageMeterView)localObject).setShowAlert(false);
    // the bar is scaled relative to the first item's usage
    if (this.items.size() > 0)
      ((UsageMeterView)localObject).setPercentage((double)((AppUsage)this.items.get(paramInt)).getUsage()/(double)((AppUsage)this.items.get(0)).getUsage(), false);
    else
      ((UsageMeterView)localObject).setPercentage(0.0D, false);
    return paramView;
  }

  public final int getViewTypeCount()
  {
    return 1;
  }

  public final boolean hasStableIds()
  {
    return true;
  }

  /**
   * Reports non-empty even when the list holds no items.
   */
  public final boolean isEmpty()
  {
    return false;
  }

  public final boolean isEnabled(int paramInt)
  {
    return false;
  }

  public final void registerDataSetObserver(DataSetObserver paramDataSetObserver)
  {
  }

  public final void unregisterDataSetObserver(DataSetObserver paramDataSetObserver)
  {
  }
}
