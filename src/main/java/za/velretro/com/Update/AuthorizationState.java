/*
 * Outcome of the latest authorization answer, starting as Pending.
 */
package za.velretro.com.Update;

public enum AuthorizationState {
    Pending,
    Rejected,
    Authorized,
    AuthorizedSwitchProfile
}
