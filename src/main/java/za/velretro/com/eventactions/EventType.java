package za.velretro.com.eventactions;

/**
 * Lifecycle and connection events that configured actions attach to; each one keys a list in
 * EventActionStore.
 */
public enum EventType {
        Undefined,
        OnAppFirstLaunch,
        OnAppStartup,
        OnActivation,
        OnPreConnect,
        OnConnected,
        OnDisconnected,
        OnConnectionFailure,
        OnSessionLimitReached,
        OnAccountChanged,
    }
