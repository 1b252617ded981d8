/*
 * Declares four result values; none carries data or behaviour.
 */
package za.velretro.com.Update;

public enum ResultState {
    NONE,
    PROCESSING,
    SUCEEDED,
    FAILED
}
