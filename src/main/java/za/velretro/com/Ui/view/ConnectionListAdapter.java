/*
 * Shows connection history records in an Android list, one row each with an icon, an SSID and a
 * timestamp. getCount reads the list's current size on every call. The observer methods keep
 * nothing, so the list view is not told about changes. Rows are rebuilt on every getView call, and
 * none are enabled for selection.
 */
package za.velretro.com.Ui.view;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import za.velretro.com.R;
import za.velretro.com.config.ConnectionHistoryRecord;
import za.velretro.com.config.IconCache;

public final class ConnectionListAdapter
  implements ListAdapter
{
  ArrayList items;
  Activity activity;

  public ConnectionListAdapter(ArrayList paramArrayList, Activity paramActivity)
  {
    this.items = paramArrayList;
    this.activity = paramActivity;
  }

  public final boolean areAllItemsEnabled()
  {
    return true;
  }

  public final int getCount()
  {
    return this.items.size();
  }

  public final Object getItem(int paramInt)
  {
    return this.items.get(paramInt);
  }

  public final long getItemId(int paramInt)
  {
    // The row position doubles as the id.
    return paramInt;
  }

  public final int getItemViewType(int paramInt)
  {
    return 0;
  }

  public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    // The record is fetched before inflation, so an out-of-range position throws from
    // ArrayList.get here.
    ConnectionHistoryRecord localConnectionHistoryRecord = (ConnectionHistoryRecord)this.items.get(paramInt);
    // A new row is inflated on every call and paramView is overwritten, not reused; the icon comes
    // from the shared IconCache, keyed by the record's getDirId value and isExclusive flag, using
    // the application context.
    paramView = this.activity.getLayoutInflater().inflate(R.layout.usage_connection_item, null);
    ((ImageView)paramView.findViewById(R.id.connection_icon)).setImageBitmap(IconCache.getInstance().getBitmap(this.activity.getApplicationContext(), localConnectionHistoryRecord.getDirId(), localConnectionHistoryRecord.isExclusive()));
    ((TextView)paramView.findViewById(R.id.connection_ssid)).setText(localConnectionHistoryRecord.getSsid());
    String str = ((this.items.size() == 0) && (paramInt == 0)) ? "" : localConnectionHistoryRecord.getTimeStamp();
    ((TextView)paramView.findViewById(R.id.connection_timestamp)).setText(str);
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

  public final boolean isEmpty()
  {
    // Always reports non-empty, including for an empty list.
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
