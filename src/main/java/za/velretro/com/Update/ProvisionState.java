/*
 * Names the stages of provisioning, from NONE through PROVISION_COMPLETED.
 */
package za.velretro.com.Update;

public enum ProvisionState {
    NONE,
    REQUEST_AUTHORIZED,
    JOB_REQUEST_SUCESS,
    DOWNLOADED_RESOURCES,
    CERTIFICATE_INSTALL_PENDING,
    ACCURIS_REGISTRATION,
    PROVISION_COMPLETED
}
