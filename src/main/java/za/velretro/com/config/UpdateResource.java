package za.velretro.com.config;

import android.content.Context;

import java.io.File;

import za.velretro.com.q.http.HttpUtil;

/**
 * One resource of an update job (Profile, Directory, Policy...): its name, whether it is a zip and
 * where to download it. It is saved under the last segment of its URL path.
 */
public final class UpdateResource {
    private final String name;
    private final boolean compressed;
    private final String url;

    public UpdateResource(String name, boolean compressed, String url) {
        this.name = name;
        this.compressed = compressed;
        // The URL is trimmed once here, so getFilename and the download both use it without
        // surrounding blanks.
        this.url = url == null ? null : url.trim();
    }

    public final String getName() {
        return name;
    }

    public final boolean isCompressed() {
        return compressed;
    }

    public final String getUrl() {
        return url;
    }

    public final String getFilename() {
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public final boolean downloadToInternalMemory(Context context, String dirName) {
        // The file goes into the app-private directory dirName, which getDir creates when it is
        // absent.
        File file = new File(context.getDir(dirName, Context.MODE_PRIVATE), getFilename());
        return HttpUtil.downloadFile(url, file.getPath());
    }
}
