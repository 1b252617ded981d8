/*
 * Holds the configured actions for each event type in a map filled while an XML config file is
 * parsed. loadFromFile drives CustomEventParser, whose StoreActionAdder sink writes straight into
 * that map. removeAction and getActions then prune or read the per-event lists. For the iPass
 * source, the first-launch terms action is removed when the parser reports no first-launch action.
 */
package za.velretro.com.eventactions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.config.CustomEventParser;

final class EventActionStore {

    EventActionStore(ConfigSource ds, String configName) {
        this.store = ds;
        this.configName = configName;
        this.actionsByEvent = new HashMap<EventType, ArrayList<BaseAction>>();
    }

    final void removeAction(EventType event, String actionName) {
        // The event must already have a list here. Every action with a matching name is removed,
        // not just the first.
        Iterator iter = ((ArrayList) this.actionsByEvent.get(event)).iterator();
        while (iter.hasNext()) {
            if (actionName.equals(((BaseAction) iter.next()).getName())) {
                iter.remove();
            }
        }
    }

    /**
     * Returns the stored list itself, so changes a caller makes alter the store. Returns null for
     * an event that has no list.
     */
    final ArrayList getActions(EventType event) {
        return this.actionsByEvent.containsKey(event) ? (ArrayList) this.actionsByEvent.get(event)
                : null;
    }

    final boolean loadFromFile(File evtActionConfigFile) {

        boolean result = false;
        try {
            // A missing file returns false and leaves the map untouched.
            if (evtActionConfigFile.exists()) {
                CustomEventParser eventsParser = new CustomEventParser(
                        new StoreActionAdder(this));
                InputStream configInputStream = new FileInputStream(evtActionConfigFile);
                try {
                    eventsParser.readXML(configInputStream);
                    // Enum constants are singletons, so identity comparison selects the iPass
                    // source.
                    if (ConfigSource.iPass == this.store) {
                        if (!eventsParser.hasFirstLaunchAction()) {
                            this.removeAction(EventType.OnAppFirstLaunch,
                                    "iPass.TermsAndConditions");
                            AppLogger.info(logTag, "Removed Acme first launch event action " +
                                    "as it not found in omconfig");
                        }
                    }
                } catch (Exception ex) {
                    AppLogger.error(logTag, "Exception:", ex.getMessage());
                } finally {
                    // The stream is closed in finally on both the success and the failure paths.
                    try {
                        configInputStream.close();
                    } catch (IOException e) {
                        AppLogger.error(logTag, "IOException: ", e.getMessage());
                    }
                }
                result = true;
            }
        } catch (FileNotFoundException e) {
            AppLogger.info(logTag, "Exception occurred while reading file..." + e.getMessage());
        } catch (Exception ex) {
            AppLogger.info(logTag, "Exception occurred while reading file...");
            ex.printStackTrace();
        }

        return result;
    }

    final private String configName;
    final ConfigSource store;
    /**
     * Package-visible because StoreActionAdder adds lists and actions to it directly during
     * parsing.
     */
    Map<EventType, ArrayList<BaseAction>> actionsByEvent = null;
    private static final String logTag = "OM.EventActionsStore";
}
