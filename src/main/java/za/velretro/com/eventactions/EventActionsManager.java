/*
 * Turns dispatch events into configured actions through one shared instance. init builds it once:
 * the constructor attaches one listener per event class, then loadConfigFiles reads the global,
 * partner and customer files into EventActionStores and strips overridden actions. When a listener
 * fires, collectActions gathers that EventType's actions from every store in load order, and
 * enqueue puts them on the ActionQueue and starts a QueueDrainer. The store list is read and
 * rebuilt under the manager's lock.
 */
package za.velretro.com.eventactions;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import za.velretro.com.Util.App;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.config.ConfigFileKind;
import za.velretro.com.config.ConfigManager;
import za.velretro.com.dispatch.CaptchaEvent;
import za.velretro.com.dispatch.ConnectedEvent;
import za.velretro.com.dispatch.DisconnectedEvent;
import za.velretro.com.dispatch.LaunchRequestEvent;
import za.velretro.com.dispatch.ReportEvent;
import za.velretro.com.dispatch.ScanEvent;
import za.velretro.com.dispatch.StateEvent;
import za.velretro.com.dispatch.UsageEvent;

/**
 * Loads the configured event actions and runs them when their events occur.
 * It reads the global, partner and customer action configuration files.
 * When multiple conflicting action descriptions are encountered,
 * customer supplied actions take precedence.
 */
public final class EventActionsManager {
    /**
     * Volatile so the unsynchronized check in getInstance sees a manager only after init has
     * finished loading it.
     */
    private static volatile EventActionsManager instance = null;
    private ActionQueue dispatcher = null;
    /**
     * Stores in load order (global, partner, customer); collectActions runs their actions in this
     * order.
     */
    List<EventActionStore> actions = null;
    ListenerRegistry registry = null;
    /**
     * Weak, so the manager never keeps a network alive on its own.
     */
    private WeakReference<WiFiNetwork> wlanRef = null;

    private EventActionsManager() {
        dispatcher = new ActionQueue();
        actions = new ArrayList<EventActionStore>();
        registry = new ListenerRegistry();
        // The registry was just created, so nothing is detached here.
        registry.detachAll();
        AppLogger.verbose("OM.EventActionsMgr.EventListeners",
            "Initializing all listeners for event actions manager...");
        // The start screen asks for the first launch with a LaunchRequestEvent.
        registry.addListener(new FirstLaunchListener(registry, LaunchRequestEvent.class));
        // Each listener maps the event class given here to one EventType. An event fired from
        // another thread before init returns blocks in init and then sees the finished instance.
        registry.addListener(new ConnectedListener(registry, ConnectedEvent.class));
        registry.addListener(new DisconnectedListener(registry, CaptchaEvent.class));
        registry.addListener(new AppStartupListener(registry, UsageEvent.class));
        registry.addListener(new SessionLimitListener(registry, ReportEvent.class));
        registry.addListener(new AccountChangedListener(registry, ScanEvent.class));
        registry.addListener(new ConnectionFailureListener(registry, DisconnectedEvent.class));
        registry.addListener(new ActivationListener(registry, StateEvent.class));
    }

    /**
     * Returns the first store loaded for that source, or null if none of its files loaded.
     */
    private EventActionStore getConfigBySource(ConfigSource type) {
        for (EventActionStore cl : actions) {
            if (cl.store == type) return cl;
        }
        return null;
    }

    /**
     * Insertion order of the map is the load order. A store is kept only if its file loads, and
     * one store given two files is added once.
     */
    private void registerConfigFiles(LinkedHashMap<File, EventActionStore> map) {
        // loadFromFile runs for every file even when its store is already listed; the contains
        // check only stops a second add. If both global lookups return the same path, the map
        // holds one entry and that file loads once.
        for (File file : map.keySet()) {
            EventActionStore store = map.get(file);
            if (store.loadFromFile(file) && !actions.contains(store)) {
                actions.add(store);
            }
        }
    }

    /**
     * Stores arrive in precedence order. reg maps each name to the action that claimed it first.
     * An ANY action is dropped if its name is already claimed, a PARTNER action only if the
     * claimer came from the partner store; other scopes are never dropped and take over the name.
     * Example: customer and global both define x with ANY scope, so the global x is removed for
     * that event.
     */
    private static void resolveOverrides(List<EventActionStore> stores,
        EventType type) {
        Map<String, BaseAction> reg = new HashMap<String, BaseAction>();

        for (EventActionStore store : stores) {
            ArrayList<BaseAction> handlers = store.getActions(type);
            if (handlers != null) {
                // Iterating a copy lets the removal below change the store's list without
                // disturbing this loop.
                List<BaseAction> actions = new ArrayList<BaseAction>(handlers);

                for (BaseAction a : actions) {
                    Scope scope = a.getScope();
                    boolean override = false;

                    switch (scope) {
                        case PRIVATE:
                        default:
                            override = false;
                            break;

                        case ANY:
                            override = reg.containsKey(a.getName());
                            break;

                        case PARTNER:
                            if (reg.containsKey(a.getName())) {
                                BaseAction action = reg.get(a.getName());
                                override = (action.getStore() == ConfigSource.Partner);
                            }
                            break;
                    }

                    if (override) {
                        // remove takes out only the first equal entry, and a dropped action does
                        // not claim the name.
                        if (store.actionsByEvent.containsKey(type)) {
                            ArrayList<BaseAction> values =
                                store.actionsByEvent.get(type);
                            values.remove(a);
                        }
                    } else {
                        reg.put(a.getName(), a);
                    }
                }
            }
            // A store without actions for this event is skipped; the lower-precedence ones are
            // still resolved.
        }
    }

    static boolean isAborted(List<Action> actions) {
        for (Action a : actions) {
            if (a.isAborted()) return true;
        }
        return false;
    }

    /**
     * Synchronized with reinit and hasActions, so it never reads a half-rebuilt store list.
     * Returns a new list that callers may extend; it holds the stores' own action objects.
     */
    private synchronized List collectActions(EventType type) {
        List actions = new LinkedList();

        // actions are collected in the order in which they are executed
        for (EventActionStore store : this.actions) {
            if (store == null) continue;

            List curr = store.getActions(type);
            if (curr == null || curr.isEmpty()) continue;

            actions.addAll(curr);
        }

        return actions;
    }

    /**
     * Actions go in under the queue's monitor, the one next() polls under. A drainer is submitted
     * on every call, even for an empty list; one that cannot get the lock exits and leaves the
     * queue to the lock holder.
     */
    private void enqueue(List actions) {
        ActionQueue dispatcher = this.dispatcher;
        synchronized (dispatcher.queue) {
            for (Object o : actions) {
                Action action = (Action) o;
                if (action != null) {
                    dispatcher.queue.add(action);
                }
            }
        }
        dispatcher.executor.execute(new QueueDrainer(dispatcher));
    }

    /**
     * Builds a file-to-store map in load order, loads it, then resolves overrides. The global
     * store is always created but kept only if one of its files loads; partner and customer stores
     * are created only when their file is found.
     */
    private void loadConfigFiles() {
        ConfigManager cfg = ConfigManager.getInstance(App.getContext());

        // Collect the configuration files first, then load them in this
        // order and build the per-event action lists.
        LinkedHashMap<File, EventActionStore> fileset = new LinkedHashMap<File, EventActionStore>();

        {
            EventActionStore targetStore = new EventActionStore(ConfigSource.iPass,
                    "GlobalEventActions.xml");

            // Global config shipped with the client bundle.
            File pglobal = cfg.findConfigFile(new ConfigFileKind[] {
                        ConfigFileKind.AppBundle_OmClientConfig
                    },
                    "GlobalEventActions.xml");

            if (pglobal != null) {
                fileset.put(pglobal, targetStore);
                AppLogger.info("OM.EventActionsMgr",
                    "Loading from path = " + pglobal.getPath());
            }

            // Global config from the app profile or the bundle's OM config,
            // loaded into the same store. Partner and customer configs follow.
            pglobal = cfg.findConfigFile(new ConfigFileKind[] {
                        ConfigFileKind.AppProfile_OmConfig,
                        ConfigFileKind.AppProfile,
                        ConfigFileKind.AppBundle_OmConfig
                    },
                    "GlobalEventActions.xml");

            // Both global lookups share targetStore, so it ends up in actions at most once.
            if (pglobal != null) {
                fileset.put(pglobal, targetStore);
                AppLogger.info("OM.EventActionsMgr",
                    "Loading from path = " + pglobal.getPath());
            }
        }

        // Load partner configured actions and handlers, if available.
        {
            String pname = "PartnerEventActions.xml";
            File pfile = cfg.findConfigFile(new ConfigFileKind[] {
                        ConfigFileKind.AppProfile_PartnerConfig,
                        ConfigFileKind.AppProfile,
                        ConfigFileKind.AppBundle_PartnerConfig
                    },
                    pname);

            if (pfile != null) {
                EventActionStore temp = new EventActionStore(ConfigSource.Partner, pname);
                fileset.put(pfile, temp);
                AppLogger.info("OM.EventActionsMgr",
                    "Loading from path = " + pfile.getPath());
            }
        }

        // Load customer configured actions and handlers, if available.
        {
            String pname = "EventActions.xml";
            File pfile = cfg.findConfigFile(new ConfigFileKind[] {
                        ConfigFileKind.AppProfile_Custom,
                        ConfigFileKind.AppProfile
                    },
                    pname);

            if (pfile != null) {
                EventActionStore temp = new EventActionStore(ConfigSource.Customer, pname);
                fileset.put(pfile, temp);
                AppLogger.info("OM.EventActionsMgr",
                    "Loading from path = " + pfile.getPath());
            }
        }

        // Load the collected files and resolve overriding actions.
        registerConfigFiles(fileset);

        buildActionIndex();
    }

    private void buildActionIndex() {
        // Precedence order for resolveOverrides, the reverse of the run order in actions; a source
        // whose files failed to load is skipped.
        List<EventActionStore> stores = new ArrayList<EventActionStore>();

        // Customer first, then partner, then global: actions of earlier
        // stores win when overrides are resolved.

        EventActionStore cleanup = getConfigBySource(ConfigSource.Customer);
        if (cleanup != null) stores.add(cleanup);

        cleanup = getConfigBySource(ConfigSource.Partner);
        if (cleanup != null) stores.add(cleanup);

        cleanup = getConfigBySource(ConfigSource.iPass);
        if (cleanup != null) stores.add(cleanup);

        EventType[] events = EventType.values();

        // Resolution removes actions from the stores' lists, and they stay gone until reinit loads
        // fresh stores.
        for (EventType type : events) {
            resolveOverrides(stores, type);
        }
    }

    public static EventActionsManager getInstance() {
        if (instance == null) {
            EventActionsManager.init();
        }

        return instance;
    }

    public synchronized static void init() {
        if (instance == null) {
            EventActionsManager mgr = new EventActionsManager();
            mgr.loadConfigFiles();
            // Assigned only after loading, so getInstance never returns a manager whose stores are
            // still being filled.
            instance = mgr;
        }
    }

    /**
     * FirstLaunchAction gets the very list it is appended to and runs after the actions before it
     * have been dequeued. Example: with A and B collected, the queue gets A, B and
     * FirstLaunchAction; if B reports aborted, no GenericEvent follows.
     */
    void runFirstLaunchActions() {
        List actions = collectActions(EventType.OnAppFirstLaunch);
        actions.add(new FirstLaunchAction(this, actions));
        enqueue(actions);
    }

    void setWlanManager(WiFiNetwork wlanMgr) {
        this.wlanRef = new WeakReference<WiFiNetwork>(wlanMgr);
    }

    void dispatchEvent(EventType event) {
        List actions = collectActions(event);
        enqueue(actions);
    }

    WiFiNetwork getWlanManager() {
        // Null if no network was ever set or once the referenced network has been collected.
        return (wlanRef != null) ? wlanRef.get() : null;
    }

    /**
     * Returns true and records the network only when OnPreConnect actions exist; with none,
     * nothing is queued and the stored network is left unchanged.
     */
    public boolean handlePreconnectEvent(WiFiNetwork wlanMgr) {
        boolean handled = false;
        List actions = collectActions(EventType.OnPreConnect);

        if ((actions != null) && !actions.isEmpty()) {
            setWlanManager(wlanMgr);
            enqueue(actions);
            handled = true;
        }

        return handled;
    }

    /**
     * Answers from the lists left after override resolution, returning true at the first store
     * with a non-empty list for the type.
     */
    public synchronized boolean hasActions(EventType type) {
        boolean hasActions = false;

        for (EventActionStore store : actions) {
            if (store == null) continue;
            if (store.actionsByEvent.containsKey(type)) {
                hasActions = ((ArrayList) store.actionsByEvent.get(type)).size() > 0;
                if (hasActions) break;
            }
        }

        return hasActions;
    }

    /**
     * Clears and reloads the stores in place. Listeners stay attached, and collectActions waits on
     * this lock until the reload has finished.
     */
    synchronized public void reinit() {
        AppLogger.info("OM.EventActionsMgr",
            "Re-initializes event actions configuration files...");
        // Old stores are dropped and new ones built, so actions removed by earlier override
        // resolution come back before being resolved again; actions already queued still run.
        actions.clear();
        loadConfigFiles();
    }
}
