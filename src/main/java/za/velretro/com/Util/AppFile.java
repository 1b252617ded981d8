package za.velretro.com.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A File whose delete() also removes a directory's contents, and which copies files and
 * directories into itself.
 */
public class AppFile extends File {
    private static final long serialVersionUID = 1L;

    public AppFile(final String path) {
        super(path);
    }

    /**
     * Deletes this file, or this directory with everything below it.
     */
    @Override
    public boolean delete() {
        // Children go first, because a directory is only removed once it is empty.
        deleteChildren(this);
        // Returns false when anything below could not be removed, since the directory is then
        // still not empty.
        return super.delete();
    }

    private static void deleteChildren(final File dir) {
        File[] children = dir.listFiles();
        // listFiles gives null for a plain file or an unreadable directory, which ends the
        // recursion.
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Depth-first, so each child directory is empty when its own delete runs.
            deleteChildren(child);
            child.delete();
        }
    }

    /**
     * Copies src into this file, replacing what it held.
     */
    public void copyFile(final File src) throws IOException {
        File parent = getParentFile();
        if (parent != null) {
            // Creates missing parent directories, so the output stream can be opened.
            parent.mkdirs();
        }
        InputStream in = new FileInputStream(src);
        try {
            // FileOutputStream truncates the target, so the old contents are replaced, not
            // appended to.
            OutputStream out = new FileOutputStream(this);
            try {
                copy(in, out);
            } finally {
                // The output is closed before the input, and both are closed even when the copy
                // throws.
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Copies the directory src, with everything below it, into this directory.
     */
    public void copyDir(final AppFile src) throws FileNotFoundException, IOException {
        String[] names = src.list();
        // list gives null when src is not a directory or cannot be read.
        if (names == null) {
            throw new FileNotFoundException(src.getPath());
        }
        mkdirs();
        for (String name : names) {
            AppFile from = new AppFile(src.getPath() + separator + name);
            AppFile to = new AppFile(getPath() + separator + name);
            if (from.isDirectory()) {
                // Subdirectories are copied recursively, keeping the same names below this
                // directory.
                to.copyDir(from);
            } else {
                to.copyFile(from);
            }
        }
    }

    static void copy(final InputStream in, final OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        // read returns -1 at the end of the stream; only the bytes actually read are written.
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }
}
