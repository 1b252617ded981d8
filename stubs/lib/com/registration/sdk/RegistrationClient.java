package com.registration.sdk;

/*
 * Stand-in for the SIM registration SDK (com.registration.sdk), which no registry serves. The real
 * SDK registers the SIM with an SMS code and hands back a user name and password; this stand-in
 * sends no SMS, so a device never ends up registered: without a ready SIM it answers
 * NO_SIM_CARD_PRESENT, with one SMS_SEND_ERROR.
 */

import android.content.Context;
import android.telephony.TelephonyManager;

import java.net.MalformedURLException;
import java.net.URL;

public class RegistrationClient {
    public boolean checkIfRegistered(Context context) {
        return false;
    }

    public RegistrationStatus register(Context context, String smsCode, String host, String realm)
            throws MalformedURLException {
        return register(context, smsCode, host, realm, null);
    }

    public RegistrationStatus register(Context context, String smsCode, String host, String realm, String userAgent)
            throws MalformedURLException {
        new URL(host);
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony == null || telephony.getSimState() != TelephonyManager.SIM_STATE_READY) {
            return RegistrationStatus.NO_SIM_CARD_PRESENT;
        }
        return RegistrationStatus.SMS_SEND_ERROR;
    }

    public UsernamePassword getUsernamePassword(Context context) throws NotRegisteredException {
        throw new NotRegisteredException("not registered");
    }
}
