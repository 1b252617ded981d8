/*
 * Declares an empty package-private class with no fields or methods.
 */
package za.velretro.com.Ui;

final class WifiStateSwitchMap {
}
