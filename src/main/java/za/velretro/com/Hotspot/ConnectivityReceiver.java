/*
 * Resends a hotspot report that was queued on disk once a connectivity event reports the device
 * online. HotspotReportHelper.initialize registers this receiver. On ONLINE it reads the queue
 * file through the shared helper and, if the file holds text, starts a HotspotReportSubmitTask,
 * which clears the file on success or rewrites it on failure.
 */
package za.velretro.com.Hotspot;

import java.io.File;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.events.OMConnectivityEvent;
import za.velretro.com.events.OMEvent;

final class ConnectivityReceiver extends EventReceiver
{
    final HotspotReportHelper feedbackHelper;

    ConnectivityReceiver(HotspotReportHelper feedbackHelper)
    {
        this.feedbackHelper = feedbackHelper;
    }

    public final void onEvent(OMConnectivityEvent connectivityEvent)
    {
        if(connectivityEvent != null)
        {
            // Only ONLINE is handled; every other connection state falls through and does nothing.
            switch(connectivityEvent.getConnectionState())
            {
                case ONLINE:
                    String feedbackFilePath = HotspotReportHelper.feedbackFilePath
                            (feedbackHelper.appContext);
                    File jsonFile = new File(feedbackFilePath);

                    if(jsonFile.exists())
                    {
                        String feedback = feedbackHelper.readFromDisk();
                        AppLogger.debug("OM.HotspotReportHelper", (new StringBuilder()).
                                append("readFromDisk: ").append(feedback).toString());

                        // The file can exist yet be empty, because a successful submit overwrites
                        // it with an empty string, and readFromDisk also returns an empty string
                        // on any read error.
                        if(feedback.equals(""))
                        {
                            AppLogger.debug("OM.HotspotReportHelper", "no queued hotspot feedback.");
                        }
                        else
                        {
                            HotspotReportSubmitTask submitTask =
                                    new HotspotReportSubmitTask(feedbackHelper);
                            // The second argument "false" keeps the success toast off for these
                            // background resends.
                            submitTask.execute(new String[] { feedback, "false" } );
                        }
                    }
                    else
                        AppLogger.info("OM.HotspotReportHelper", (new StringBuilder()).
                                append(HotspotReportHelper.feedbackFilePath(feedbackHelper.appContext)).
                                append(" doesn't exist.").toString());
            }
        }
    }

    @Override
    public final void onEvent(OMEvent event)
    {
        onEvent((OMConnectivityEvent) event);
    }
}
