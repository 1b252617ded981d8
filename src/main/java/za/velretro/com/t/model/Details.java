package za.velretro.com.t.model;

/**
 * The command, value and next command of a pre-auth action, tied to the ProfileHolder passed in, each set to empty at construction.
 */
public final class Details {

    final ProfileHolder owner;

    public Details(ProfileHolder o) {
        this.owner = o;
        command = "";
        value = "";
        nextCommand = "";
    }

    public String command,value,nextCommand;
}
