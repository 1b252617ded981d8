/*
 * Runnable that performs CryptoUtils initialisation on whichever thread runs it.
 */
package za.velretro.com.Util;

final class InitRunnable implements Runnable {

    final App app;

    InitRunnable(App app) {
        this.app = app;
    }

    @Override
    public final void run() {
        CryptoUtils.init();
    }
}
