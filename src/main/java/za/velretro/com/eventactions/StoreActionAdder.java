/*
 * Parser sink that builds each parsed action through the factory and adds it to the store's list
 * for its event, creating that list on first use.
 */
package za.velretro.com.eventactions;

import android.os.Bundle;

import java.util.ArrayList;

import za.velretro.com.config.EventSink;

final class StoreActionAdder implements EventSink {
    StoreActionAdder(EventActionStore store) {
        this.store = store;
    }

    @Override
    public final void add(EventType evt, ActionType action, Bundle params) {
        ArrayList<BaseAction> actions;
        // The list is created before anything else, so removeAction below always finds one. An
        // event whose only entries build null still ends up with an empty list.
        if (!this.store.actionsByEvent.containsKey(evt)) {
            actions = new ArrayList<BaseAction>();
            this.store.actionsByEvent.put(evt, actions);
        } else {
            actions = (ArrayList) this.store.actionsByEvent.get(evt);
        }

        BaseAction actionObj = ActionFactory.create(this.store.store, action, params);
        // Null comes back for an Uninitialized type, and such an entry is skipped.
        if (actionObj != null) {
            // An action with the same name replaces any earlier one for this event.
            this.store.removeAction(evt, actionObj.getName());
            actions.add(actionObj);
        }
    }

    final EventActionStore store;
}
