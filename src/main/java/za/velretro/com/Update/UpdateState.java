/*
 * Update states: idle, update pending, update active, provisioning and offline.
 */
package za.velretro.com.Update;

enum UpdateState
{
  IDLE, UPDATE_PENDING, UPDATE_ACTIVE, PROVISION_ACTIVE, OFFLINE;
}
