/*
 * Poll payload built from a parsed gateway message. The message's results URL is passed to the
 * base, and the retry limit and URL getters read from the stored message each time.
 */
package za.velretro.com.auth.cg.payload;

import za.velretro.com.auth.gis.message.GisMessage;
import za.velretro.com.auth.gis.payload.PollPayload;

public final class CGPollingPayload extends PollPayload
{

    public CGPollingPayload(GisMessage gismessage)
    {
        super(gismessage.getPreLoginResultsURL());
        cgMessage = gismessage;
    }

    public final String getPreLoginResultsURL()
    {
        return cgMessage != null ? cgMessage.getPreLoginResultsURL() : null;
    }

    public final int getPreLoginRetryLimit()
    {

        return cgMessage != null ? cgMessage.getPreLoginRetryLimit() : 0;
    }

    private final GisMessage cgMessage;
}
