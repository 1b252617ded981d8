package com.evtavia.rtn;

/**
 * How the RTN service steers a connection: its verdict on the credentials, or on the network.
 */
public enum RtnResponseAction {
    /**
     * The AUTH_ values are verdicts on the credentials; the others are verdicts on the network.
     */
    AUTH_SUCCESS,
    AUTH_REJECTED,
    AUTH_CUSTOMER_AAA_ERROR,
    AUTH_RS_INACCESSIBLE,
    NOT_AN_IPASS_NETWORK,
    SERVICE_OUTAGE_INFO,
    SERVICE_OUTAGE_ABORT_ATTEMPT
}
