/*
 * Holds two lookup arrays indexed by enum ordinal: the one for ActivationStatus gives 1, 2 or 3
 * for three statuses, and the one for ButtonType gives 1 for Accept and 2 for Reject. Every other
 * ordinal keeps the default 0. Each entry is set inside its own try, so a constant missing at run
 * time raises a NoSuchFieldError that is caught, and only that entry is skipped.
 */
package za.velretro.com.Ui;

import za.velretro.com.Ui.notifications.ButtonType;
import za.velretro.com.Update.ActivationStatus;

// Ordinal lookup tables for switches over ActivationStatus and the profile-update prompt's ButtonType
final class ResultSwitchMap {
    static final int[] $SwitchMap$za$mtn$com$Update$ActivationStatus = new int[ActivationStatus.values().length];
    static final int[] $SwitchMap$za$mtn$com$Ui$ProfileUpdateScreen$UserChoice;

    static {
        try {
            $SwitchMap$za$mtn$com$Update$ActivationStatus[ActivationStatus.ACCURIS_REGISTRATION_SUCCESSFUL.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$za$mtn$com$Update$ActivationStatus[ActivationStatus.SUCCESS.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$za$mtn$com$Update$ActivationStatus[ActivationStatus.PROFILE_UP_TO_DATE.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        $SwitchMap$za$mtn$com$Ui$ProfileUpdateScreen$UserChoice = new int[ButtonType.values().length];
        try {
            $SwitchMap$za$mtn$com$Ui$ProfileUpdateScreen$UserChoice[ButtonType.Accept.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$za$mtn$com$Ui$ProfileUpdateScreen$UserChoice[ButtonType.Reject.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
    }
}
