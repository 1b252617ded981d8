package com.evtavia.rtn;

/**
 * The key agreed with the RTN service, as stored in the preferences.
 */
public class RTNKey {
    private final byte[] key;

    /**
     * Keeps the array it is given, not a copy, so later changes by the caller show through
     * getRTNKey.
     */
    public RTNKey(byte[] key) {
        this.key = key;
    }

    public byte[] getRTNKey() {
        return this.key;
    }
}
