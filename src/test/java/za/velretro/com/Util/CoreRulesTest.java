/*
 * Round-trips data through ZipUtil and CryptoHelper, using Robolectric's application files
 * directory. A folder that is zipped and unzipped must yield the same file with the same text.
 * Text encrypted under one key must decrypt only with that key.
 */
package za.velretro.com.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the jobs rest on: zip round trip, AES round trip. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aZippedFolderUnzipsToTheSameFiles() throws Exception {
        File src = new File(context.getFilesDir(), "src/sub");
        src.mkdirs();
        Files.write(new File(src, "a.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        File zip = new File(context.getFilesDir(), "out.zip");
        // Zips the parent of src/sub, so a.txt sits two levels down in the archive; the empty
        // array is passed as zip's last argument.
        ZipUtil.zip(new String[] { src.getParent() }, zip.getPath(), new String[0]);
        File dest = new File(context.getFilesDir(), "dest");
        ZipUtil.unzip(zip.getPath(), dest.getPath());
        // Searches the whole unzipped tree by file name rather than by a fixed path, so the test
        // does not depend on how entries are rooted in the archive.
        File[] found = Files.walk(dest.toPath()).map(p -> p.toFile()).filter(f -> f.getName().equals("a.txt")).toArray(File[]::new);
        assertEquals(1, found.length);
        assertEquals("hello", new String(Files.readAllBytes(found[0].toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aesRoundTripsAndAWrongKeyGetsNothing() {
        CryptoHelper crypto = new CryptoHelper();
        assertEquals("secret", new CryptoHelper(crypto.getSecretKey()).decrypt(crypto.encrypt("secret")));
        // A CryptoHelper built without a key is expected to hold a different key, and decrypt must
        // then return null rather than the text or an exception.
        assertNull(new CryptoHelper().decrypt(crypto.encrypt("secret")));
    }
}
