package za.velretro.com.Update;

import za.velretro.com.dispatch.Event;
import za.velretro.com.dispatch.EventListener;

/**
 * Restarts the app once the deactivation dialog is dismissed, so that it starts over not
 * activated.
 */
final class DeactivationRestartListener extends EventListener
{
    final ProvisionManager manager;

    DeactivationRestartListener(ProvisionManager manager, Class eventClass)
    {
        super(eventClass);
        this.manager = manager;
    }

    @Override
    public final void onEvent(Event event)
    {
        manager.engine.restart();
    }
}
