/*
 * Link states: UNKNOWN first, then the LINK_ states alphabetically, then VERIFYING_POOR_LINK;
 * reordering changes ordinals.
 */
package za.velretro.com.state;

public enum LinkState {
    UNKNOWN,

    LINK_AUTHENTICATING,
    LINK_BLOCKED,
    LINK_CAPTIVE_PORTAL_CHECK,
    LINK_CONNECTED,
    LINK_CONNECTING,
    LINK_DISCONNECTED,
    LINK_DISCONNECTING,
    LINK_FAILED,
    LINK_IDLE,
    LINK_OBTAINING_IPADDR,
    LINK_SCANNING,
    LINK_SUSPENDED,
    VERIFYING_POOR_LINK,
};
