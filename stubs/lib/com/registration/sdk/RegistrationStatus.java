package com.registration.sdk;

/* Stand-in for the SIM registration SDK: the outcomes of a registration (see RegistrationClient). */
public enum RegistrationStatus {
    REGISTRATION_SUCCESSFUL,
    NO_SIM_CARD_PRESENT,
    SMS_SEND_ERROR,
    REGISTRATION_FAILED_NO_SUBSCRIPTION
}
