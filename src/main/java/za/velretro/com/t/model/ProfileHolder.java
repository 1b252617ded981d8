/*
 * Pairs a label, empty by default, with a Details bound to this holder.
 */
package za.velretro.com.t.model;

public final class ProfileHolder {

    public Details details = new Details(this);
    public String label = "";

}
