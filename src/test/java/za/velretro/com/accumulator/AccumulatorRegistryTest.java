/*
 * Checks Accumulator child lookups and the registry's serialize-and-reload path. Lookups by name
 * are expected to return the most recently added child of the requested kind, with leaf values and
 * nested accumulators kept apart. The registry test serializes an accumulator synchronously and
 * removes it from memory. It then expects getAccumulator to rebuild a distinct copy with the same
 * content.
 */
package za.velretro.com.accumulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccumulatorRegistryTest {

    @Test
    public void lookupsReturnTheLatestChildByName() {
        Accumulator root = new Accumulator("ConnectionInfo");
        Accumulator first = new Accumulator("AmIOnTrace");
        Accumulator second = new Accumulator("AmIOnTrace");
        root.addAccumulator(first);
        root.addLeafAccumulator(new LeafAccumulator("Mode", "1"));
        root.addAccumulator(second);
        // Adding the same instance twice is expected to leave only one entry. The five add calls
        // leave four children, and getAllAccumulators finds two.
        root.addAccumulator(second);
        root.addLeafAccumulator(new LeafAccumulator("Mode", "2"));

        assertEquals("2", root.getValue("Mode"));
        // getValue looks only at leaves and getAccumulator only at nested accumulators, so a name
        // held by the other kind gives null.
        assertNull(root.getValue("AmIOnTrace"));
        assertEquals(second, root.getAccumulator("AmIOnTrace"));
        assertNull(root.getAccumulator("Mode"));
        List<Accumulator> traces = root.getAllAccumulators("AmIOnTrace");
        assertEquals(2, traces.size());
        assertEquals(first, traces.get(0));
        assertEquals(4, root.getList().size());
    }

    @Test
    public void serializedAccumulatorSurvivesLeavingMemory() throws Exception {
        AccumulatorRegistry registry = AccumulatorRegistry.getInstance();
        Accumulator saved = new Accumulator("ConnectionInfo");
        Accumulator network = new Accumulator("NetworkInfo");
        network.addLeafAccumulator(new LeafAccumulator("ssid", "Lounge"));
        saved.addAccumulator(network);
        registry.addAccumulator(saved);
        registry.serializeSync(saved);
        // Removing the accumulator from memory forces the next getAccumulator to load the
        // serialized copy, hence the assertNotSame check.
        registry.removeAccumulator("ConnectionInfo");

        Accumulator restored = registry.getAccumulator("ConnectionInfo");
        assertNotSame(saved, restored);
        assertEquals("Lounge", restored.getAccumulator("NetworkInfo").getValue("ssid"));
        // A name that was never serialized gives null rather than an empty accumulator.
        assertNull(registry.getAccumulator("locationInfo"));
    }
}
