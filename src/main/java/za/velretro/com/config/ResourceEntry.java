package za.velretro.com.config;

/**
 * The localized resource an account field names: its resource id and resource file.
 */
public final class ResourceEntry {
    /**
     * Both fields stay null until their setters run, and nothing checks their values.
     */
    private String resourceId;
    private String resourceFileName;

    public final String getResourceId() {
        return resourceId;
    }

    public final void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public final void setResourceFileName(String resourceFileName) {
        this.resourceFileName = resourceFileName;
    }
}
