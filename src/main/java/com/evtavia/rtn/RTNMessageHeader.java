package com.evtavia.rtn;

/**
 * Header of an RTN message: the key's meta data (the dialer id) and the message counter.
 */
public class RTNMessageHeader {
    private final String meta;
    private final int dialerCounter;

    public RTNMessageHeader(String meta, int dialerCounter) {
        this.meta = meta;
        this.dialerCounter = dialerCounter;
    }

    public String getMeta() {
        return this.meta;
    }

    /**
     * The name stays as it stands. It returns the counter that buildRequest copies into
     * RtnRequest.counter.
     */
    public int getDialserCounter() {
        return this.dialerCounter;
    }
}
