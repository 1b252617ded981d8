/*
 * Handles the gateway's reply during lookup. If the body parses as a captcha gateway message, the
 * message is recorded. A message of type 200 with response code 201 then posts a
 * CGCaptchaLaunchEvt carrying it, and any other type or code fails lookup with 20001. A body that
 * does not parse is passed to the base LookupState handling.
 */
package za.velretro.com.auth.cg.state;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.accumulator.LeafAccumulator;
import za.velretro.com.auth.cg.events.CGCaptchaLaunchEvt;
import za.velretro.com.auth.gis.message.GisMessage;
import za.velretro.com.auth.gis.message.GisParser;
import za.velretro.com.auth.gis.state.LookupState;
import za.velretro.com.q.http.HttpResponse;
import za.velretro.com.statemachine.StateMachine;

public final class CGLookupState extends LookupState
{

    public CGLookupState(StateMachine statemachine)
    {
        super("CGLookupState", statemachine);
    }

    protected final void processCGMessage(GisMessage gismessage)
    {
        AppLogger.info(logTag, String.format("Parsed info: %s", gismessage.toString()));
        // The message and its pre-login URL are recorded before dispatch, so a failed lookup still
        // carries both.
        super.addLeafAccumulator(new LeafAccumulator("GISMessage", gismessage.toString()));
        super.addLeafAccumulator(new LeafAccumulator("CaptchaURL", gismessage.getPreLoginUrl()));
        int i = gismessage.getMessageType();
        int j = gismessage.getResponseCode();
        // Both levels must match: type 200 with code 201 is the only pair that launches the
        // captcha.
        switch(i)
        {
        case 200:
            switch(j)
            {
            case 201:
                // The event carries the whole parsed message plus this state's accumulator, so
                // later states keep the same diagnostic record.
                CGCaptchaLaunchEvt cgcaptchalaunchevt = new CGCaptchaLaunchEvt(gismessage);
                cgcaptchalaunchevt.setAccumulator(accumulator);
                super.postEvent(cgcaptchalaunchevt);
                break;

            default:
                AppLogger.error(logTag, "encountered unhandled messageType= ", i, " and responseCode=", j);
                notifyLookupFailure(20001);
                break;
            }
            break;

        default:
            AppLogger.error(logTag, "encountered unhandled messageType= ", i, " and responseCode=", j);
            notifyLookupFailure(20001);
            break;
        }
    }

    public final void processHttpResponse(HttpResponse httpresponse)
    {
        String responseBody = httpresponse.getResponseBody();
        // The body is logged twice, once as diagnostic info and once at info level.
        AppLogger.logDiagInfo(logTag, "AP/Gateway response: ", responseBody, "\n");
        AppLogger.info(logTag, String.format("AP/Gateway response: %s", responseBody));
        GisParser gisparser = new GisParser(logTag);
        GisMessage gismessage = gisparser.getCGInfo(responseBody);
        // A null from getCGInfo means no captcha tags were found, so the response falls back to
        // the generic lookup handling.
        if(gismessage != null)
            processCGMessage(gismessage);
        else
            super.processHttpResponse(httpresponse);
    }
}
