/*
 * Six coarse network statuses; UNKNOWN is declared first and so has ordinal zero, which code
 * relying on ordinals depends on.
 */
package za.velretro.com.state;

public enum NetworkStatus {
    /// <summary>Unknown.</summary>
    UNKNOWN,
    /// <summary>Connected.</summary>
    CONNECTED,
    /// <summary>Connecting.</summary>
    CONNECTING,
    /// <summary>Disconnected.</summary>
    DISCONNECTED,
    /// <summary>Disconnecting.</summary>
    DISCONNECTING,
    /// <summary>Suspended.</summary>
    SUSPENDED
}
