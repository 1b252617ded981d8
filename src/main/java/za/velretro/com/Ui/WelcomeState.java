/*
 * Welcome screen states; LoadingStateSwitchMap maps their ordinals to switch cases.
 */
package za.velretro.com.Ui;

enum WelcomeState {
    LOADING,
    INVALID_PACKAGE,
    DEFAULT_ACTIVATE,
    NO_INTERNET
}
