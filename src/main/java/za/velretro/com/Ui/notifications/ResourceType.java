/*
 * Text resolves as stored; File loads contents relative to the resource file.
 */
package za.velretro.com.Ui.notifications;

public enum ResourceType
{
	Text, File;
}
