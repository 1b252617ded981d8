/*
 * Holds two lookup tables that turn enum ordinals into fixed case numbers, one for WelcomeState
 * and one for ActivationStatus. A switch can then branch on these numbers instead of on ordinals,
 * which shift when constants move. Both tables are filled once, in the static initializer that
 * runs when the class first loads.
 */
package za.velretro.com.Ui;

import za.velretro.com.Update.ActivationStatus;

final class LoadingStateSwitchMap {
    /**
     * Ordinal-to-case tables for switches over WelcomeState and ActivationStatus. A slot left at 0
     * falls through to default.
     */
    static final int[] $SwitchMap$za$mtn$com$Ui$WelcomeState = new int[WelcomeState.values().length];
    static final int[] $SwitchMap$za$mtn$com$Update$ActivationStatus;

    static {
        // Each assignment has its own try, so a NoSuchFieldError for one missing constant skips
        // only that slot and the remaining assignments still run.
        try {
            $SwitchMap$za$mtn$com$Ui$WelcomeState[WelcomeState.DEFAULT_ACTIVATE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$za$mtn$com$Ui$WelcomeState[WelcomeState.NO_INTERNET.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            $SwitchMap$za$mtn$com$Ui$WelcomeState[WelcomeState.LOADING.ordinal()] = 3;
        } catch (NoSuchFieldError e3) {
        }
        try {
            $SwitchMap$za$mtn$com$Ui$WelcomeState[WelcomeState.INVALID_PACKAGE.ordinal()] = 4;
        } catch (NoSuchFieldError e4) {
        }
        // Sized from ActivationStatus.values(), so every ordinal has a slot, but only five
        // constants get a case number, 1 to 5.
        $SwitchMap$za$mtn$com$Update$ActivationStatus = new int[ActivationStatus.values().length];
        try {
            $SwitchMap$za$mtn$com$Update$ActivationStatus[ActivationStatus.ACCURIS_REGISTRATION_SUCCESSFUL.ordinal()] = 1;
        } catch (NoSuchFieldError e5) {
        }
        try {
            $SwitchMap$za$mtn$com$Update$ActivationStatus[ActivationStatus.SUCCESS.ordinal()] = 2;
        } catch (NoSuchFieldError e6) {
        }
        try {
            $SwitchMap$za$mtn$com$Update$ActivationStatus[ActivationStatus.ACTIVATION_ERROR.ordinal()] = 3;
        } catch (NoSuchFieldError e7) {
        }
        try {
            $SwitchMap$za$mtn$com$Update$ActivationStatus[ActivationStatus.FAILED.ordinal()] = 4;
        } catch (NoSuchFieldError e8) {
        }
        try {
            $SwitchMap$za$mtn$com$Update$ActivationStatus[ActivationStatus.INTERNAL_ERROR.ordinal()] = 5;
        } catch (NoSuchFieldError e9) {
        }
    }
}
