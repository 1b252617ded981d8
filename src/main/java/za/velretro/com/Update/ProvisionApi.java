package za.velretro.com.Update;

/**
 * Marks the provisioning manager of the app; no caller uses it through this type.
 */
public interface ProvisionApi {
}
