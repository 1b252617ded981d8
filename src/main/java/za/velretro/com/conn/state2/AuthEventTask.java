/*
 * Runs one authenticator event on behalf of an AuthenticatingState, choosing the state's handler
 * by the concrete type of the event's notification.
 */
package za.velretro.com.conn.state2;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.auth.AuthNotification;
import za.velretro.com.auth.fhis.FHISAuthNotification;
import za.velretro.com.auth.gis.CaptchaNotification;
import za.velretro.com.auth.gis.DSAuthNotification;
import za.velretro.com.auth.gis.GisAuthNotification;
import za.velretro.com.events.OMAuthenticatorEvent;

final class AuthEventTask 
implements Runnable
{

    final AuthEventSubscriber   subscriber;
    final OMAuthenticatorEvent  event;
    
    AuthEventTask(AuthEventSubscriber s, OMAuthenticatorEvent e)
    {
        this.subscriber = s;
        this.event = e;
    }
    
    @Override
    public final void run()
    {
        AuthNotification authNote = this.event.getAuthNotification();
        AuthenticatingState state = this.subscriber.state;
        
        // A null notification is only logged; instanceof is false for null, so none of the
        // branches below runs.
        if (authNote == null)
        {
            AppLogger.error(state.logTag, "error processing auth result");
        }
        
        // At most one handler runs per event; a notification of any type other than these four is
        // dropped without a log.
        if (authNote instanceof GisAuthNotification)
        {
            state.onGisAuthNotification((GisAuthNotification)authNote);
        }
        else if (authNote instanceof DSAuthNotification)
        {
        	state.onDSAuthNotification((DSAuthNotification)authNote);
        }
        else if (authNote instanceof CaptchaNotification)
        {
        	state.onCaptchaNotification((CaptchaNotification)authNote);
        }
        else if (authNote instanceof FHISAuthNotification)
        {
            state.onFHISAuthNotification((FHISAuthNotification)authNote);
        }
        
    }

}
