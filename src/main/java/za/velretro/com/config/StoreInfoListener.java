/*
 * Callback receiving a policy id with the id, delimiter and version read.
 */
package za.velretro.com.config;

public interface StoreInfoListener
{
    void addStoreInfo(String policyId,String id,String delimiter,String version);
}
