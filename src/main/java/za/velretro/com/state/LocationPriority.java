package za.velretro.com.state;

/**
 * Requested location accuracy, ordered from most to least power used.
 */
public enum LocationPriority
{
	PRIORITY_HIGH_ACCURACY,  
	PRIORITY_BALANCED_POWER_ACCURACY,
	PRORITY_NO_POWER
}
