package za.velretro.com.auth.fhis;

import za.velretro.com.auth.AuthNotification;

/**
 * Carries the result code of an FHIS login to the application.
 */
public class FHISAuthNotification extends AuthNotification
{
    /**
     * Wraps one of the 2200x result codes used by the FHIS flow.
     */
    public FHISAuthNotification(int code)
    {
        super(code);
    }
}
