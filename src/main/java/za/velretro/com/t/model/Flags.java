/*
 * Holds two independent boolean markers, primary and secondary, both false at first.
 */
package za.velretro.com.t.model;

public final class Flags {

    public boolean primary = false;
    public boolean secondary = false;
}
