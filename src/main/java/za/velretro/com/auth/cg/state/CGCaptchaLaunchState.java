/*
 * State that starts a captcha. On entry it runs the base entry logic, takes the gateway message
 * from its payload, and posts a CGCaptchaPollEvt carrying that message and this state's
 * accumulator.
 */
package za.velretro.com.auth.cg.state;

import za.velretro.com.auth.cg.events.CGCaptchaPollEvt;
import za.velretro.com.auth.cg.payload.CGLoginPayload;
import za.velretro.com.auth.gis.message.GisMessage;
import za.velretro.com.auth.gis.state.NamedState;
import za.velretro.com.statemachine.StateMachine;

public final class CGCaptchaLaunchState extends NamedState
{

    public CGCaptchaLaunchState(StateMachine statemachine)
    {
        super("CGCaptchaLaunchState", statemachine);
    }

    protected final void initiateCaptchaPolling()
    {
        // The payload must be a CGLoginPayload, or this cast throws.
        GisMessage gismessage = ((CGLoginPayload)getPayload()).getCGMessage();
        CGCaptchaPollEvt cgcaptchapollevt = new CGCaptchaPollEvt(gismessage);
        cgcaptchapollevt.setAccumulator(accumulator);
        super.postEvent(cgcaptchapollevt);
    }

    public final void onEnter()
    {
        super.onEnter();
        initiateCaptchaPolling();
    }
}
