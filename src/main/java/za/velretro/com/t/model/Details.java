package za.velretro.com.t.model;

/**
 * Three string values tied to the ProfileHolder passed in, each set to empty at construction.
 */
public final class Details {

    final ProfileHolder owner;

    public Details(ProfileHolder o) {
        this.owner = o;
        value1 = "";
        value2 = "";
        value3 = "";
    }

    public String value1,value2,value3;
}
