/*
 * Polls the gateway for the result of a captcha login and turns each response into the next step.
 * A response without captcha tags is followed through its redirect or meta-refresh URL, up to a
 * redirect limit. A parsed message of type 201 is switched on its response code: it either fails
 * with a code, posts CaptchaSuccessEvt, or waits and polls the results URL again. startPolling
 * must run first, since it loads the retry limit and results URL from the payload and resets the
 * success count.
 */
package za.velretro.com.auth.cg.state;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.StringUtils;
import za.velretro.com.accumulator.LeafAccumulator;
import za.velretro.com.auth.cg.payload.CGPollingPayload;
import za.velretro.com.auth.gis.events.CaptchaSuccessEvt;
import za.velretro.com.auth.gis.message.GisMessage;
import za.velretro.com.auth.gis.message.GisParser;
import za.velretro.com.auth.gis.payload.PollPayload;
import za.velretro.com.auth.gis.state.CaptchaPollingState;
import za.velretro.com.q.http.HttpResponse;
import za.velretro.com.statemachine.StateMachine;

public final class CGCaptchaPollingState extends CaptchaPollingState
{
    /**
     * Counts captcha success redirects (code 50) across the polls of one captcha. Only the first
     * three are acted on.
     */
    int captchaRedirects;
    /**
     * Upper bound for the gateway-reported pre-login retry count, copied from the payload in
     * startPolling.
     */
    int retryLimit;
    /**
     * URL polled again while the captcha is pending, set in startPolling.
     */
    String resultsUrl;

    public CGCaptchaPollingState(StateMachine statemachine)
    {
        super("CGCaptchaPollingState", statemachine);
        captchaRedirects = 0;
    }

    /**
     * A state timeout reports 20002, the same code as reaching the poll limit, so both read as a
     * timed-out captcha.
     */
    public final void onTimeout()
    {
        super.onTimeout();
        AppLogger.info(logTag, "Timeout during captcha polling state");
        notifyCaptchaFailure(20002);
    }

    protected final void processHttpResponse(HttpResponse httpresponse)
    {
        String responseBody = httpresponse.getResponseBody();
        AppLogger.logDiagInfo(logTag, "AP/Gateway response: ", responseBody, "\n");
        GisParser gisparser = new GisParser(logTag);
        GisMessage gismessage = gisparser.getCGInfo(responseBody);
        if(gismessage == null)
        {
            // Pre-increment on the inherited counter: starting from 0, six untagged responses are
            // followed and the seventh fails with 17502.
            if(++super.redirectCount > 6)
            {
                AppLogger.logDiagInfo(logTag, "GIS failure, redirect count exceeded while polling for Captcha result!!!");
                notifyCaptchaFailure(17502);
            } else
            {
                AppLogger.info(logTag, "Captcha tags not found, looking for redirect/metarefresh URL");
                String s = gisparser.getRedirectURL(httpresponse);
                // An untagged response with neither a redirect nor a meta-refresh URL cannot be
                // followed, so polling ends with 17001.
                if(StringUtils.isNullOrEmpty(s))
                {
                    AppLogger.info(logTag, "Protocol error, no redirect or metarefresh URL found");
                    notifyCaptchaFailure(17001);
                } else
                {
                    super.continuePolling(s);
                }
            }
        } else
        {
            AppLogger.logDiagInfoEx(logTag, (new StringBuilder("processCaptchaInfo: ")).append(gismessage.toString()).toString());
            // The message is recorded in the accumulator before any branch, so failures and
            // successes both carry it.
            super.addLeafAccumulator(new LeafAccumulator("GISMessage", gismessage.toString()));
            int i = gismessage.getMessageType();
            int j = gismessage.getResponseCode();
            // Only message type 201 is handled; any other type fails with 20001 whatever its
            // response code.
            switch(i)
            {
            case 201:
                switch(j)
                {
                case 100:
                    AppLogger.logDiagInfoEx(logTag, "Captcha!!! Login Failed");
                    notifyCaptchaFailure(20001);
                    break;

                case 102:
                    AppLogger.logDiagInfoEx(logTag, "Captcha Failed: received SERVER_TIMEOUT (201) as response code");
                    notifyCaptchaFailure(17102);
                    break;

                case 105:
                    AppLogger.logDiagInfoEx(logTag, "Captcha Failed: Server Disabled response code (105)");
                    notifyCaptchaFailure(17105);
                    break;

                case 50:
                    // Pre-increment means replies one to three each post a success event and reply
                    // four onward fails. The count is reset only in startPolling, not per
                    // response.
                    if(++captchaRedirects <= 3)
                    {
                        CaptchaSuccessEvt captchasuccessevt = new CaptchaSuccessEvt();
                        captchasuccessevt.setAccumulator(accumulator);
                        super.postEvent(captchasuccessevt);
                    } else
                    {
                        AppLogger.logDiagInfoEx(logTag, "Exceeded captcha redirects");
                        super.addLeafAccumulator(new LeafAccumulator("DiagMessage", "Exceeded captcha redirects, maybe due to malfunctioned gateway response"));
                        notifyCaptchaFailure(20001);
                    }
                    break;

                case 201:
                    // Still pending: wait before checking the retry and poll limits
                    try
                    {
                        // Blocks the calling thread for 4 s. An interrupt is only logged and the
                        // checks below still run, so it shortens the wait without ending polling.
                        Thread.sleep(4000L);
                    }
                    catch(InterruptedException interruptedexception)
                    {
                        AppLogger.error(logTag, "processCaptchaInfo, Sleep Interrupted");
                    }
                    AppLogger.logDiagInfoEx(logTag, "Captcha Authentication: Pending");
                    AppLogger.logDiagInfoEx(logTag, (new StringBuilder("Retry Count = ")).append(gismessage.getPreLoginRetryCount()).toString());
                    // The count comes from the gateway's message, not a local counter. With a
                    // limit of 5, a reply reporting 5 fails with 20003 even if few polls have been
                    // made locally.
                    if(gismessage.getPreLoginRetryCount() >= retryLimit)
                    {
                        AppLogger.logDiagInfoEx(logTag, "Exceeded captcha max retry limit");
                        // Reaching the limit on the very first poll is logged as the gateway
                        // rejecting the login.
                        if(super.getCaptchaPollCount() == 1)
                            AppLogger.logDiagInfoEx(logTag, "gateway has rejected the login attempt");
                        super.addLeafAccumulator(new LeafAccumulator("DiagMessage", "Exceeded captcha max retry limit"));
                        notifyCaptchaFailure(20003);
                    } else
                    if(super.getCaptchaPollCount() >= 60)
                    {
                        AppLogger.logDiagInfoEx(logTag, "Captcha timed-out");
                        super.addLeafAccumulator(new LeafAccumulator("DiagMessage", "Captcha timed-out"));
                        notifyCaptchaFailure(20002);
                    } else
                    if(super.getCaptchaPollCount() != 0)
                        super.continuePolling(resultsUrl);
                    break;

                default:
                    AppLogger.logDiagInfoEx(logTag, "Captcha Failed: unhandled reponseCode", j);
                    notifyCaptchaFailure(20001);
                    break;
                }
                break;

            default:
                AppLogger.logDiagInfoEx(logTag, "Captcha Failed: unhandled messageType= ", i, " reponseCode=", j);
                notifyCaptchaFailure(20001);
                break;
            }
        }
    }

    public final void startPolling(PollPayload pollpayload)
    {
        // The payload must be a CGPollingPayload, or this cast throws.
        CGPollingPayload cgpollingpayload = (CGPollingPayload)pollpayload;
        // These fields must be set before the base starts polling, because the first response is
        // processed using them.
        captchaRedirects = 0;
        retryLimit = cgpollingpayload.getPreLoginRetryLimit();
        resultsUrl = cgpollingpayload.getPreLoginResultsURL();
        super.startPolling(cgpollingpayload);
    }
}
