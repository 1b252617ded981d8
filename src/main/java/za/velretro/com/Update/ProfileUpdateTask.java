/*
 * Stages a downloaded update in the app's "Profile_update" directory. The task checks whether
 * downloadResult holds a compressed "Profile" resource and recreates the staging directory empty.
 * When that resource is absent, the task fills the directory from "Profile" first. It then
 * downloads every resource into the directory and unzips the Profile archive there. Each run
 * reports one outcome through onDownloadStatusNotify: INTERNAL_ERROR for local file errors, FAILED
 * for a download or extraction error, and SUCCESSFUL otherwise.
 */
package za.velretro.com.Update;

import za.velretro.com.Util.AppFile;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.ZipUtil;
import za.velretro.com.config.UpdateResource;

final class ProfileUpdateTask implements Runnable {
    final ProvisionManager owner;

    ProfileUpdateTask(ProvisionManager owner2) {
        this.owner = owner2;
    }

    @Override
    public final void run() {
        boolean hasProfile = false;
        for (UpdateResource entry : this.owner.downloadResult.getResourceList()) {
            if (entry.getName().equals("Profile") && entry.isCompressed()) {
                hasProfile = true;
                break;
            }
        }
        AppFile src = new AppFile(this.owner.context.getDir("Profile_update", 0).toString());
        try {
            AppLogger.info("OM.ProvisionManager", "Cleaning Profile_update directory");
            // Deleting and recreating the directory keeps files from an earlier run out of this
            // staging pass.
            src.delete();
            src.mkdirs();
        } catch (Exception ex) {
            AppLogger.error("OM.ProvisionManager", ex.getMessage());
            this.owner.onDownloadStatusNotify(DownloadStatus.DOWNLOAD_INTERNAL_ERROR);
            return;
        }
        if (hasProfile) {
            AppLogger.info("OM.ProvisionManager", "Update contains profile");
        } else {
            AppLogger.info("OM.ProvisionManager", "Update does not contain profile, copying Profile to Profile_update");
            AppFile dest = new AppFile(this.owner.context.getDir("Profile", 0).toString());
            try {
                // This copy runs only when no compressed Profile resource exists; a failure aborts
                // with INTERNAL_ERROR before any download starts.
                src.copyDir(dest);
            } catch (Exception ex2) {
                this.owner.onDownloadStatusNotify(DownloadStatus.DOWNLOAD_INTERNAL_ERROR);
                AppLogger.error("OM.ProvisionManager", ex2.getMessage());
                return;
            }
        }
        for (UpdateResource entry2 : this.owner.downloadResult.getResourceList()) {
            // The first resource that fails stops the run; resources fetched before it stay in the
            // staging directory.
            if (!entry2.downloadToInternalMemory(this.owner.context, "Profile_update")) {
                AppLogger.error("OM.ProvisionManager", String.format("download failed %s", new Object[]{entry2.getUrl()}));
                this.owner.onDownloadStatusNotify(DownloadStatus.DOWNLOAD_FAILED);
                return;
            }
            // The archive is extracted right after its own download, into the same staging
            // directory, so later resources in the list can overwrite extracted files with the
            // same name.
            if (entry2.getName().equals("Profile") && entry2.isCompressed() && !ZipUtil.extractZipFile(this.owner.context, "Profile_update", entry2.getFilename(), "Profile_update")) {
                AppLogger.error("OM.ProvisionManager", "Error while extracting the zip file");
                this.owner.onDownloadStatusNotify(DownloadStatus.DOWNLOAD_FAILED);
                return;
            }
        }
        this.owner.onDownloadStatusNotify(DownloadStatus.DOWNLOAD_SUCCESSFUL);
    }
}
