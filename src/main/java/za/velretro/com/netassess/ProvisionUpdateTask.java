/*
 * Only holds a NetworkService; onProvisionCallback creates one and reads the service from it.
 */
package za.velretro.com.netassess;

final class ProvisionUpdateTask {
    final NetworkService service;

    ProvisionUpdateTask(NetworkService service) {
        this.service = service;
    }
}
