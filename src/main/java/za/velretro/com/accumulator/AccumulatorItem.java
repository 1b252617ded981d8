package za.velretro.com.accumulator;

import java.io.Serializable;

/**
 * Node of an accumulator tree: either an {@link Accumulator} holding children or a
 * {@link LeafAccumulator} holding one value. Serializable so the registry can save a tree.
 */
public abstract class AccumulatorItem implements Serializable {

    /**
     * Changing this value makes trees saved under the old one fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Set once at construction and never changed afterwards.
     */
    private final String name;

    protected AccumulatorItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
