/*
 * Starts the upload stage with the profile's upload size and timeout, converting the timeout from
 * milliseconds to seconds before passing it on.
 */
package za.velretro.com.v.quality;

import java.net.URL;
import java.util.ArrayList;

import za.velretro.com.config.ManualTestParams;

final class UploadTestRunnable implements Runnable {

    final ConnectionQualityTest owner;

    UploadTestRunnable(ConnectionQualityTest obj) {
        this.owner = obj;
    }

    @Override
    public final void run() {
        ManualTestParams manualTestProfile = this.owner.profile.getManualTestParams();
        int fileSize = manualTestProfile.getUploadSize();
        long timeout = manualTestProfile.getUploadTimeout();
        ArrayList servers = this.owner.config.getUploadServerList();
        URL server = null;
        // prefer the last upload server on the same host as the chosen download server
        for (URL u: (ArrayList<URL>) servers) {
            // Needs owner.server, which is set when the latency stage found a server.
            if (u.getHost().equals(owner.server.getHost())) {
                server = u;
            }
        }
        // With no host match, the first configured upload server is used, so the list must not be
        // empty.
        if (server == null) server = (URL)servers.get(0);
        this.owner.doUploadTest(server, fileSize, (int) (timeout / 1000));
    }
}
