package com.evtavia.rtn;

/*
 * Stand-in for the vendor's native RTN helper, which builds the header of an RTN message from the
 * stored key meta data and message counter. This plain Java stand-in just carries both values.
 */
public final class RTNJniHelper {

    private RTNJniHelper() {
    }

    public static RTNMessageHeader createRTNMessageHeader(String meta, int dialerCounter, boolean forSending) {
        return new RTNMessageHeader(meta, dialerCounter);
    }
}
