/*
 * Chooses the dialog icon: INFO sets the info icon, ERROR sets the alert icon, and NONE sets none.
 */
package za.velretro.com.Ui.dialog;

public enum MessageLevel { NONE, INFO, ERROR }
