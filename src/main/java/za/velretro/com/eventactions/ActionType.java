/*
 * Kinds of action the factory can build; Uninitialized builds none.
 */
package za.velretro.com.eventactions;

public enum ActionType {

    Uninitialized,
    DoNothing,
    ConnectAction,
    DisconnectAction,
    NotifyAction,
    UpdateAction,
    DeactivateAction,
}
