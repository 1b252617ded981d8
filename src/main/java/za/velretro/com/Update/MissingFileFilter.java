/*
 * Accepts a filename only when no file of that name exists in profileDirectory, so listing one
 * directory with it yields the entries that directory lacks; the dir argument is ignored.
 */
package za.velretro.com.Update;

import java.io.File;
import java.io.FilenameFilter;

final class MissingFileFilter implements FilenameFilter {
    final ProvisionManager owner;
    final File profileDirectory;

    MissingFileFilter(ProvisionManager owner2, File file) {
        this.owner = owner2;
        this.profileDirectory = file;
    }

    @Override
    public final boolean accept(File dir, String filename) {
        return !new File(this.profileDirectory, filename).exists();
    }
}
