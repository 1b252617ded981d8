package za.velretro.com.netassess;

import za.velretro.com.Util.ThreadEvent;

/**
 * This event is triggered if the WIFI radio setting is changed - enabled, disabled etc
 *
 */
@SuppressWarnings("unused")
final class WifiRadioEvent extends ThreadEvent {
    /**
     * Holds a WifiManager WIFI_STATE_* value, compared in onEvent against WIFI_STATE_DISABLED.
     */
    private final int radioState;
    final NetworkService service;

    public WifiRadioEvent(NetworkService service, int state) {
        super(service, "WiFiRadioEvent");
        this.service = service;
        this.radioState = state;
    }

    public final int getRadioState() {
        return radioState;
    }
}
