package com.evtavia.rtn;

/**
 * The RTN messages that the service answers, by message id: the connect attempt (sent when the
 * network gave an IP address) and the credential check before login.
 */
public enum RtnRequestType {
    /**
     * The ids are the msgId values of RtnRequest and must match the ids the service answers.
     */
    API_CONNECT_ATTEMPT(12),
    API_CONNECT_ATTEMPT_AUTH(14);

    private final int id;

    RtnRequestType(int id) {
        this.id = id;
    }

    public int toInt() {
        return this.id;
    }
}
