/*
 * Base for connection states that wait on authenticators. While the state is active it holds one
 * bus subscription for OMAuthenticatorEvent, and its notifications reach the four abstract
 * handlers that a subclass implements. Entering subscribes; exiting unsubscribes, then closes the
 * authenticators through AuthenticatorFactory, and only then runs the base exit.
 */
package za.velretro.com.conn.state2;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.auth.fhis.FHISAuthNotification;
import za.velretro.com.auth.gis.CaptchaNotification;
import za.velretro.com.auth.gis.DSAuthNotification;
import za.velretro.com.auth.gis.GisAuthNotification;
import za.velretro.com.conn.AuthenticatorFactory;
import za.velretro.com.bus.EventCenter;
import za.velretro.com.events.OMAuthenticatorEvent;
import za.velretro.com.statemachine.StateMachine;

abstract class AuthenticatingState 
extends BaseConnectionState
{
    /**
     * Non-null exactly while subscribed; register and unregister use it as their guard, so
     * repeated calls neither subscribe twice nor unsubscribe a receiver that is not there.
     */
    protected AuthEventSubscriber   authSubscriber;
    
    public AuthenticatingState(String name, StateMachine sm)
    {
        super(name, sm);
    }
    
    protected void closeAuthenticators()
    {
        AuthenticatorFactory.closeAuthenticators();
    }
    
    protected abstract void onCaptchaNotification(CaptchaNotification captcha);
    protected abstract void onFHISAuthNotification(FHISAuthNotification authNotify);
    protected abstract void onGisAuthNotification(GisAuthNotification authNotify);
    protected abstract void onDSAuthNotification(DSAuthNotification authNotify);
    
    @Override
    public void onEnter()
    {
        super.onEnter();
        this.registerAuthenticatorEvents();
    }
    
    @Override
    public void onExit()
    {
        // Unsubscribing comes first, so no further bus events reach this subscriber while the
        // authenticators are being closed.
        this.unregisterAuthenticatorEvents();
        this.closeAuthenticators();
        super.onExit();
    }
    
    protected final void registerAuthenticatorEvents()
    {
        if (this.authSubscriber == null)
        {
            this.authSubscriber = new AuthEventSubscriber(this);
            EventCenter.getInstance().subscribe(OMAuthenticatorEvent.class, this.authSubscriber);
            AppLogger.info(this.logTag, "registered for authenticator events");
        }
    }
    
    protected final void unregisterAuthenticatorEvents()
    {
        if (this.authSubscriber != null)
        {
            EventCenter.getInstance().unsubscribe(this.authSubscriber);
            this.authSubscriber = null;
            AppLogger.info(this.logTag, "unregistered for authenticator events");
        }
    }

}
