/*
 * Captcha payload built from a parsed gateway message. The base gets the message's pre-login URL,
 * and the whole message is kept so the launch state can read it back.
 */
package za.velretro.com.auth.cg.payload;

import za.velretro.com.auth.gis.message.GisMessage;
import za.velretro.com.auth.gis.payload.CaptchaPayload;

public final class CGLoginPayload extends CaptchaPayload
{

    public CGLoginPayload(GisMessage gismessage)
    {
        super(gismessage.getPreLoginUrl());
        cgMessage = gismessage;
    }

    public final GisMessage getCGMessage()
    {
        return cgMessage;
    }

    private final GisMessage cgMessage;
}
