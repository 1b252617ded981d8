package za.velretro.com.state;

/**
 * Lifecycle of the app as seen by the rest of the code; UNINITIALIZED comes before either visible
 * state.
 */
public enum AppVisibility 
{
	//
	// summary:
	//     Application has not been initialized yet.
	UNINITIALIZED,

	//
	// summary:
	//     Application is running in the foreground.
	FOREGROUND,

	//
	// summary:
	//     Application is running in the background.
	BACKGROUND,
}
