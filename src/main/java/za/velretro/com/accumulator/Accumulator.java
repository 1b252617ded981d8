package za.velretro.com.accumulator;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Named node of a connection metrics tree. Children (leaves and child accumulators) are kept in
 * the order they were added; a lookup by name returns the latest child added under that name.
 */
public class Accumulator extends AccumulatorItem {

    private static final long serialVersionUID = 1L;

    private final List<AccumulatorItem> items = new ArrayList<AccumulatorItem>();

    public Accumulator(String name) {
        super(name);
    }

    /**
     * Each accumulator of a saved tree writes its items under its own lock, which every change to
     * them holds too.
     */
    private synchronized void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    /**
     * Adding a child that is already in this accumulator leaves the tree unchanged.
     */
    public synchronized void addAccumulator(Accumulator accumulator) {
        if (!items.contains(accumulator)) {
            items.add(accumulator);
        }
    }

    public synchronized void addLeafAccumulator(LeafAccumulator leaf) {
        items.add(leaf);
    }

    /**
     * Returns the child accumulator last added under this name, or null.
     */
    public synchronized Accumulator getAccumulator(String name) {
        for (int i = items.size() - 1; i >= 0; i--) {
            AccumulatorItem item = items.get(i);
            if (item instanceof Accumulator && item.getName().equals(name)) {
                return (Accumulator) item;
            }
        }
        return null;
    }

    /**
     * Returns every child accumulator with this name, oldest first; empty when there is none.
     */
    public synchronized List<Accumulator> getAllAccumulators(String name) {
        List<Accumulator> result = new ArrayList<Accumulator>();
        for (AccumulatorItem item : items) {
            if (item instanceof Accumulator && item.getName().equals(name)) {
                result.add((Accumulator) item);
            }
        }
        return result;
    }

    public synchronized List<AccumulatorItem> getList() {
        return new ArrayList<AccumulatorItem>(items);
    }

    /**
     * Returns the value of the leaf last added under this name, or null.
     */
    public synchronized String getValue(String leafName) {
        for (int i = items.size() - 1; i >= 0; i--) {
            AccumulatorItem item = items.get(i);
            if (item instanceof LeafAccumulator && item.getName().equals(leafName)) {
                return ((LeafAccumulator) item).getValue();
            }
        }
        return null;
    }

    public boolean hasChildAccumulator(String name) {
        return getAccumulator(name) != null;
    }
}
