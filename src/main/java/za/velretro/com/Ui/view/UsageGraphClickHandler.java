/*
 * Click listener that hands every click straight to the owning UsageGraphView's handleClick,
 * passing along the clicked view.
 */
package za.velretro.com.Ui.view;

import android.view.View;

final class UsageGraphClickHandler
  implements View.OnClickListener
{
  final UsageGraphView graph;

  UsageGraphClickHandler(UsageGraphView paramUsageGraphView)
  {
    this.graph = paramUsageGraphView;
  }

  public final void onClick(View paramView)
  {
    this.graph.handleClick(paramView);
  }
}
