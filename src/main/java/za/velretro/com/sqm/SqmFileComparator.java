package za.velretro.com.sqm;

import java.io.File;
import java.util.Comparator;

/**
 * Orders queued SQM record files oldest first, by the millisecond time in their names
 * (sqm_connection_TIME.xml), so records reach the server in the order they were made.
 */
final class SqmFileComparator implements Comparator<File> {
    final SqmUploader uploader;

    SqmFileComparator(SqmUploader uploader) {
        this.uploader = uploader;
    }

    @Override
    public final int compare(File first, File second) {
        // Files with equal times compare as equal.
        return Long.compare(timeOf(first), timeOf(second));
    }

    private static long timeOf(File file) {
        // Every non-digit is dropped and the digits are joined. Example: "sqm_connection_1234.xml"
        // gives 1234.
        String digits = file.getName().replaceAll("\\D", "");
        try {
            // A name with no digits falls back to the file's modification time.
            return digits.isEmpty() ? file.lastModified() : Long.parseLong(digits);
        } catch (NumberFormatException e) {
            // More digits than a long can hold also fall back to the modification time.
            return file.lastModified();
        }
    }
}
