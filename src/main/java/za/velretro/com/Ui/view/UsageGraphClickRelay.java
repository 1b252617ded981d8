/*
 * Click listener that relays each click, with its view, to handleClick on the UsageGraphView it
 * was built with.
 */
package za.velretro.com.Ui.view;

import android.view.View;

final class UsageGraphClickRelay
  implements View.OnClickListener
{
  final UsageGraphView graph;

  UsageGraphClickRelay(UsageGraphView paramUsageGraphView)
  {
    this.graph = paramUsageGraphView;
  }

  public final void onClick(View paramView)
  {
    this.graph.handleClick(paramView);
  }
}
