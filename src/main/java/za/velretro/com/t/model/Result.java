/*
 * Groups a title, a summary, a selection flag and a list of ProfileHolder items, which starts
 * empty.
 */
package za.velretro.com.t.model;

import java.util.ArrayList;

public final class Result {

    public String title = "", summary = "";
    public boolean selected = false;
    public ArrayList<ProfileHolder> items = new ArrayList<ProfileHolder>();
}
