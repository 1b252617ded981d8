/*
 * Moves bytes between files and zip or GZIP form with java.util.zip. Extraction goes through
 * unzip, which both extract methods call, and every file it writes passes through save; zip walks
 * directories recursively through addToZip. Failures are logged under TAG, not thrown: unzip and
 * extractZipFile report them as false, and the other methods return normally.
 */
package za.velretro.com.Util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zip archives: extracting bundled and downloaded archives, zipping the log directories and
 * compressing record payloads.
 */
public final class ZipUtil {
    private static final String TAG = "OM.ZipUtil";

    /**
     * Writes the raw zip resource to path, extracts it into the directory of path and removes
     * the copied archive.
     */
    public static void extractZipResource(final int rawResId, final String path) {
        // unzip takes a file path, so the raw resource stream is first written out to path.
        AppFile zipFile = new AppFile(path);
        try {
            InputStream in = AppLogger.getContext().getResources().openRawResource(rawResId);
            try {
                save(in, zipFile);
            } finally {
                in.close();
            }
            // Entries land beside the copied archive, in the directory holding path.
            unzip(path, zipFile.getParent());
        } catch (IOException e) {
            AppLogger.e(TAG, "extractZipResource failed: ", e.getMessage());
        } finally {
            // Runs after success and failure alike, so the copied archive is removed either way.
            zipFile.delete();
        }
    }

    /**
     * Extracts zipName from the private directory srcDirName into the private directory
     * destDirName.
     */
    public static boolean extractZipFile(final Context context, final String srcDirName, final String zipName,
            final String destDirName) {
        File zipFile = new File(context.getDir(srcDirName, Context.MODE_PRIVATE), zipName);
        return unzip(zipFile.getPath(), context.getDir(destDirName, Context.MODE_PRIVATE).getPath());
    }

    /**
     * Extracts every entry of the archive into destDir; false when the archive cannot be read or
     * an entry would land outside destDir.
     */
    public static boolean unzip(final String zipPath, final String destDir) {
        try {
            File dest = new File(destDir);
            // The trailing separator stops a sibling directory from passing the check: with
            // destDir /data/app, an entry resolving to /data/app2/x must not match the prefix.
            String destCanonical = dest.getCanonicalPath() + File.separator;
            ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath));
            try {
                ZipEntry entry;
                while ((entry = in.getNextEntry()) != null) {
                    File target = new File(dest, entry.getName());
                    // Canonical paths resolve .. and links, so an entry named ../x is refused;
                    // entries extracted before it stay on disk.
                    if (!target.getCanonicalPath().startsWith(destCanonical)) {
                        AppLogger.e(TAG, "unzip: entry outside target directory ", entry.getName());
                        return false;
                    }
                    // Directory entries only create the directory; save also creates parents, so
                    // archives without directory entries still extract.
                    if (entry.isDirectory()) {
                        target.mkdirs();
                        continue;
                    }
                    // save leaves the stream open because it must go on to the next entry; reads
                    // from a ZipInputStream end at the end of the current entry.
                    save(in, target);
                }
            } finally {
                in.close();
            }
            return true;
        } catch (IOException e) {
            AppLogger.e(TAG, "unzip failed for ", zipPath, ": ", e.getMessage());
            return false;
        }
    }

    private static void save(final InputStream in, final File target) throws IOException {
        // Parents are made first so that nested entries can be opened for writing.
        target.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(target);
        try {
            AppFile.copy(in, out);
        } finally {
            out.close();
        }
    }

    /**
     * Zips the files below each of srcDirs into zipPath, each entry named by its path below its
     * source directory's parent; files whose names end with one of excludedNameSuffixes are left out.
     */
    public static void zip(final String[] srcDirs, final String zipPath, final String[] excludedNameSuffixes) {
        try {
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath));
            try {
                for (String srcDir : srcDirs) {
                    // Null entries in srcDirs are skipped, and so are paths that do not exist.
                    if (srcDir == null) {
                        continue;
                    }
                    File dir = new File(srcDir);
                    if (dir.exists()) {
                        // Starting entry names with the directory's own name keeps sources apart:
                        // /data/logs holding sub/b.log gives the entry logs/sub/b.log.
                        addToZip(out, dir, dir.getName(), excludedNameSuffixes);
                    }
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            AppLogger.e(TAG, "zip failed: ", e.getMessage());
        }
    }

    private static void addToZip(final ZipOutputStream out, final File file, final String entryName,
            final String[] excludedNameSuffixes) throws IOException {
        if (file.isDirectory()) {
            // list() is null when the directory cannot be read, and such a directory adds nothing;
            // directories get no entry of their own, so empty ones are absent from the archive.
            String[] names = file.list();
            if (names != null) {
                for (String name : names) {
                    addToZip(out, new File(file, name), entryName + "/" + name, excludedNameSuffixes);
                }
            }
            return;
        }
        // Only file names are matched: with suffix .tmp, a.tmp is skipped, but a directory named
        // x.tmp is still walked.
        if (excludedNameSuffixes != null) {
            for (String suffix : excludedNameSuffixes) {
                if (file.getName().endsWith(suffix)) {
                    return;
                }
            }
        }
        out.putNextEntry(new ZipEntry(entryName));
        InputStream in = new FileInputStream(file);
        try {
            AppFile.copy(in, out);
        } finally {
            in.close();
        }
        out.closeEntry();
    }

    /**
     * GZIP of the UTF-8 bytes of data.
     */
    public static byte[] compress(final String data) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            GZIPOutputStream out = new GZIPOutputStream(bytes);
            out.write(data.getBytes(StandardCharsets.UTF_8));
            // Closing writes the GZIP trailer; calling toByteArray before this would give an
            // incomplete stream.
            out.close();
        } catch (IOException e) {
            AppLogger.e(TAG, "compress failed: ", e.getMessage());
        }
        return bytes.toByteArray();
    }
}
