/*
 * Wi-Fi failure kinds: key, IP, association, and two EAP failures.
 */
package za.velretro.com.state;

public enum WifiError
{
    WIFI_KEY_INVALID,
    FAILED_TO_OBTAIN_IP,
    ASSOCIATION_FAILED,

    // EAP failures
    EAP_CERTIFICATE_FAILURE,
    EAP_AUTHENTICATION_FAILURE,
}
