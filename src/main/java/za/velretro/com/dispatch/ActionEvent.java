/*
 * Event carrying an action string and ConnectionStatistics, both fixed at construction and read
 * through getters; dispatch hands the event to an EventListener's onEvent.
 */
package za.velretro.com.dispatch;

import za.velretro.com.v.quality.ConnectionStatistics;

public final class ActionEvent extends Event
{	

	public ActionEvent(String action, ConnectionStatistics stats)
	{
		this.action = action;
		this.stats = stats;
	}

	private String action;
	public final String getAction()
	{
		return this.action;
	}

	private ConnectionStatistics stats;
	public final ConnectionStatistics getStats()
	{
		return this.stats;
	}

	@Override
	final void dispatch(EventTarget target)
	{
		((EventListener) target).onEvent(this);
	}

}
