/*
 * A leaf that holds one string value under a name; the name goes to the AccumulatorItem
 * constructor and the value is fixed once built.
 */
package za.velretro.com.accumulator;

/**
 * Named string value in an accumulator tree.
 */
public class LeafAccumulator extends AccumulatorItem {

    private static final long serialVersionUID = 1L;

    private final String value;

    public LeafAccumulator(String name, String value) {
        super(name);
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
