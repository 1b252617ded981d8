/*
 * Provides the case numbers for switches over the wider set of ActivationStatus outcomes, eleven
 * in all, against the five that LoadingStateSwitchMap maps. The table is filled once, in the
 * static initializer that runs when the class is first used.
 */
package za.velretro.com.Ui;

import za.velretro.com.Update.ActivationStatus;

/**
 * Maps each ActivationStatus ordinal to a dense case number, so a switch keeps working when
 * constants are reordered or added in ActivationStatus.
 */
final class ProvisionStatusSwitchMap {
    /**
     * One slot per ActivationStatus constant, indexed by ordinal; the eleven constants below get 1
     * to 11 in the order written, and any other constant keeps 0.
     */
    static final int[] $SwitchMap$za$mtn$com$Update$ActivationStatus = new int[ActivationStatus.values().length];

    static {
        // Each write is guarded on its own, so a NoSuchFieldError leaves just that slot at 0; for
        // example, if FAILED were missing, cases 1 to 9 and 11 would still be mapped.
        try {
            $SwitchMap$za$mtn$com$Update$ActivationStatus[ActivationStatus.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$za$mtn$com$Update$ActivationStatus[ActivationStatus.ACCURIS_CONNECTION_ERROR.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            $SwitchMap$za$mtn$com$Update$ActivationStatus[ActivationStatus.ACCURIS_REGISTRATION_ERROR.ordinal()] = 3;
        } catch (NoSuchFieldError e3) {
        }
        try {
            $SwitchMap$za$mtn$com$Update$ActivationStatus[ActivationStatus.ACCURIS_AUTHORIZATION_FAILED.ordinal()] = 4;
        } catch (NoSuchFieldError e4) {
        }
        try {
            $SwitchMap$za$mtn$com$Update$ActivationStatus[ActivationStatus.ACCURIS_NO_SIM_CARD_PRESENT.ordinal()] = 5;
        } catch (NoSuchFieldError e5) {
        }
        try {
            $SwitchMap$za$mtn$com$Update$ActivationStatus[ActivationStatus.ACCURIS_SMS_SEND_ERROR.ordinal()] = 6;
        } catch (NoSuchFieldError e6) {
        }
        try {
            $SwitchMap$za$mtn$com$Update$ActivationStatus[ActivationStatus.ACCURIS_REGISTRATION_SUCCESSFUL.ordinal()] = 7;
        } catch (NoSuchFieldError e7) {
        }
        try {
            $SwitchMap$za$mtn$com$Update$ActivationStatus[ActivationStatus.NO_INTERNET_CONNECTION.ordinal()] = 8;
        } catch (NoSuchFieldError e8) {
        }
        try {
            $SwitchMap$za$mtn$com$Update$ActivationStatus[ActivationStatus.ACTIVATION_ERROR.ordinal()] = 9;
        } catch (NoSuchFieldError e9) {
        }
        try {
            $SwitchMap$za$mtn$com$Update$ActivationStatus[ActivationStatus.FAILED.ordinal()] = 10;
        } catch (NoSuchFieldError e10) {
        }
        try {
            $SwitchMap$za$mtn$com$Update$ActivationStatus[ActivationStatus.INTERNAL_ERROR.ordinal()] = 11;
        } catch (NoSuchFieldError e11) {
        }
    }
}
