package com.evtavia.rtn;

/**
 * What an RTN message reports about the connection; its name goes into the message's ErrorCode.
 */
public enum RtnErrorCode {
    /**
     * Constant names are sent as text, so renaming one changes what the service receives.
     */
    Success,
    LinkFailure,
    FailedToObtainIPAddress,
    AmIOnFailure,
    Authenticating,
    AuthenticationTimeout,
    AuthenticationFailure,
    LocationNotGisCapable,
    ServiceOutageInfo,
    ServiceOutageAbortAttempt
}
