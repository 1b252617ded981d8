package com.evtavia.rtn;

/**
 * The RTN service's answer to one message: the message id it answers and its action (null when
 * the service has nothing to steer).
 */
public class RtnResponse {
    public int msgCategory;
    /**
     * When null, RtnMessageProcessor broadcasts no OMRtnResponseEvent.
     */
    public RtnResponseAction rtnAction;

    public RtnResponse() {
    }
}
