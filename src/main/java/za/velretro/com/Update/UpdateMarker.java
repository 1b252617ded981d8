/*
 * Marker interface; it declares no methods for implementers.
 */
package za.velretro.com.Update;

public interface UpdateMarker {
}
