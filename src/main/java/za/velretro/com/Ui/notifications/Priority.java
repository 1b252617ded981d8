package za.velretro.com.Ui.notifications;

public enum Priority
{
	UrgentWithDismissAll,
	Urgent,
	High,
	/**
	 * The default priority.
	 */
	Normal,
	/**
	 * Used when no priority is set.
	 */
	Low
}
