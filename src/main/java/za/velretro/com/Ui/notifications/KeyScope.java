/*
 * Scope prefixed by qualifiedName, keeping same-named keys in different scopes apart.
 */
package za.velretro.com.Ui.notifications;

public enum KeyScope
{
	/**
	 * Default scope.
	 */
	Builtin,
	iPass,
	Customer,
	Partner
}
