package za.velretro.com.accumulator;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import za.velretro.com.Util.App;
import za.velretro.com.Util.AppLogger;

/**
 * Process-wide store of named accumulators. An accumulator can be saved to the app's
 * "Accumulator" directory, in the background or at once; a name that is not held in memory is
 * looked up there, so a saved accumulator survives a restart of the process.
 */
public final class AccumulatorRegistry {

    private static final String TAG = "OM.AccumulatorRegistry";

    private static AccumulatorRegistry instance;

    /**
     * Guarded by this registry's lock: every method that touches the map is synchronized.
     */
    private final Map<String, Accumulator> accumulators = new HashMap<String, Accumulator>();

    /**
     * A single thread, so background saves run one at a time, in the order they were queued.
     */
    private final ExecutorService writer = Executors.newSingleThreadExecutor();

    private AccumulatorRegistry() {
    }

    /**
     * Created lazily under the class lock, so two threads never create two registries.
     */
    public static synchronized AccumulatorRegistry getInstance() {
        if (instance == null) {
            instance = new AccumulatorRegistry();
        }
        return instance;
    }

    public synchronized void addAccumulator(Accumulator accumulator) {
        accumulators.put(accumulator.getName(), accumulator);
    }

    /**
     * The key is the given name, which may differ from the accumulator's own name; a save still
     * writes under the accumulator's own name.
     */
    public synchronized void replaceAccumulator(String name, Accumulator accumulator) {
        accumulators.put(name, accumulator);
    }

    public synchronized void removeAccumulator(String name) {
        // Removes only the entry in memory. The saved file stays, so a later getAccumulator reads
        // it back.
        accumulators.remove(name);
    }

    /**
     * Returns the accumulator held under this name, else the one last saved under it, else null.
     */
    public synchronized Accumulator getAccumulator(String name) {
        Accumulator accumulator = accumulators.get(name);
        if (accumulator == null) {
            // The file is read while the lock is held, so callers that miss at the same time load
            // a saved accumulator only once and share it.
            accumulator = read(name);
            // A failed read is not cached, so the next call tries the file again.
            if (accumulator != null) {
                accumulators.put(name, accumulator);
            }
        }
        return accumulator;
    }

    /**
     * Saves the accumulator on a background thread; a null accumulator is ignored.
     */
    public void serializeAccumulator(final Accumulator accumulator) {
        if (accumulator != null) {
            // The task holds the accumulator itself, so it writes the state the accumulator has
            // when the task runs.
            writer.execute(new Runnable() {
                @Override
                public void run() {
                    serializeSync(accumulator);
                }
            });
        }
    }

    /**
     * Saves the accumulator before returning, replacing what was saved under its name.
     */
    public void serializeSync(Accumulator accumulator) {
        if (accumulator == null) {
            return;
        }
        File file = getFile(accumulator.getName());
        ObjectOutputStream out = null;
        try {
            // Opening the file empties it. A write that fails can leave a partial file, which read
            // logs and treats as absent.
            out = new ObjectOutputStream(new FileOutputStream(file));
            // Code that changes the accumulator while holding this same lock cannot change it in
            // the middle of the write.
            synchronized (accumulator) {
                out.writeObject(accumulator);
            }
        } catch (IOException e) {
            AppLogger.e(TAG, "cannot save accumulator " + accumulator.getName() + ":", AppLogger.getStackTraceString(e));
        } finally {
            close(out);
        }
    }

    private Accumulator read(String name) {
        File file = getFile(name);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            // A file holding another type throws ClassCastException, which is handled like a
            // corrupt file.
            return (Accumulator) in.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            AppLogger.e(TAG, "cannot read accumulator " + name + ":", AppLogger.getStackTraceString(e));
            return null;
        } finally {
            close(in);
        }
    }

    private static File getFile(String name) {
        Context context = App.getContext();
        // The accumulator name is used as the file name inside the app's private directory.
        return new File(context.getDir("Accumulator", Context.MODE_PRIVATE), name);
    }

    private static void close(java.io.Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                AppLogger.e(TAG, "close failed:", AppLogger.getStackTraceString(e));
            }
        }
    }
}
