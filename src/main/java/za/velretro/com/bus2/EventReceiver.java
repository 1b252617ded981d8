package za.velretro.com.bus2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import za.velretro.com.events.OMEvent;

/**
 * Broadcast receiver that unwraps an OMEvent from the intent and hands it to the subclass.
 */
public abstract class EventReceiver<T extends OMEvent> extends BroadcastReceiver {
    public abstract void onEvent(T omEvent);

    @Override
    public void onReceive(Context context, Intent intent) {
        // the extra holding the event is keyed by the value of "class-name"
        T evt = (T) intent.getParcelableExtra(intent.getStringExtra("class-name"));
        onEvent(evt);
    }
}
