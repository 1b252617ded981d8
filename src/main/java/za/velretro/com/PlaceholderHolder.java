/*
 * Declares an empty final class with no members or behaviour.
 */
package za.velretro.com;

public final class PlaceholderHolder 
{    
}
