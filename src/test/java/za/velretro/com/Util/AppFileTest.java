/*
 * Checks AppFile copying and deleting in a temporary folder. A Profile tree of two files, one of
 * them in a subdirectory, is copied into a Profile_update AppFile, and the copied file sizes are
 * compared. The copy is then deleted while the source tree must remain.
 */
package za.velretro.com.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The file rules the profile update and data migration rest on: copyDir copies its argument into
 * the receiver, delete() removes a whole directory tree.
 */
public class AppFileTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Creates any missing parent directories first, so callers can pass nested paths such as
     * dir/Directory.xml.
     */
    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
    }

    @Test
    public void copyDirCopiesTheTreeIntoTheReceiverAndDeleteRemovesIt() throws IOException {
        File profile = new File(folder.getRoot(), "Profile");
        write(new File(profile, "Accounts.XML"), "accounts");
        write(new File(profile, "dir/Directory.xml"), "directory");
        AppFile update = new AppFile(new File(folder.getRoot(), "Profile_update").getPath());

        update.copyDir(new AppFile(profile.getPath()));

        // The expected lengths are the byte counts of the texts written: "accounts" is 8 bytes and
        // "directory" is 9. Matching sizes show the content arrived, not just empty files.
        assertEquals(8, new File(update, "Accounts.XML").length());
        assertEquals(9, new File(update, "dir/Directory.xml").length());
        assertTrue(update.delete());
        assertFalse(update.exists());
        // Deleting the copy must leave the source tree untouched.
        assertTrue(new File(profile, "dir/Directory.xml").exists());
    }
}
