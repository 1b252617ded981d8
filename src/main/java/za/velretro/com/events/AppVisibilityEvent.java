/*
 * Event reporting whether the app is in the foreground (true) or background.
 */
package za.velretro.com.events;

public class AppVisibilityEvent extends OMEvent {

	private boolean foreground;
	
	public AppVisibilityEvent(boolean state) {
		foreground = state;	
	}
	
	public boolean isInForeground() {
		return foreground;
	}
}
