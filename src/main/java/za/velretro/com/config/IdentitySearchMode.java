/*
 * Names two identity search modes; the enum carries no data or behaviour.
 */
package za.velretro.com.config;

public enum IdentitySearchMode
{
    UNKNOWN, 
    DIRECTORY; 
}
