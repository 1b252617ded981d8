/*
 * Holds one directory entry as an immutable record: its id, file name, auth format, auto-connect
 * setting, USID flag, icon and forced auto-connect flag. Only code in the config package can build
 * one, because the constructor is package-private. Every field is final and is read back through a
 * getter.
 */
package za.velretro.com.config;

/**
 * One network directory listed in Engine.XML.
 */
public final class DirectoryRecord {
    private final String directoryId;
    private final String dirFileName;
    private final String authFormat;
    private final DirectoryAutoConnect dirAutoConnect;
    private final boolean usidEnabled;
    private final String icon;
    private final boolean forcedAutoConnect;

    /**
     * Stores each argument as given, with no checks or defaults, so any getter returns null if
     * null was passed here.
     */
    DirectoryRecord(String directoryId, String dirFileName, String authFormat, DirectoryAutoConnect dirAutoConnect,
            boolean usidEnabled, String icon, boolean forcedAutoConnect) {
        this.directoryId = directoryId;
        this.dirFileName = dirFileName;
        this.authFormat = authFormat;
        this.dirAutoConnect = dirAutoConnect;
        this.usidEnabled = usidEnabled;
        this.icon = icon;
        this.forcedAutoConnect = forcedAutoConnect;
    }

    public final String getDirectoryId() {
        return directoryId;
    }

    public final String getDirFileName() {
        return dirFileName;
    }

    public final String getAuthFormat() {
        return authFormat;
    }

    public final DirectoryAutoConnect getDirAutoConnect() {
        return dirAutoConnect;
    }

    public final boolean isUsidEnabled() {
        return usidEnabled;
    }

    public final String getIcon() {
        return icon;
    }

    public final boolean getForcedAutoConnect() {
        return forcedAutoConnect;
    }
}
