/*
 * Keeps one pending hotspot report in a JSON file under the app's private Temp directory, and
 * registers the connectivity listener that resends it. HotspotReportSubmitTask writes the report
 * here when a submit fails and writes an empty string after a success. ConnectivityReceiver reads
 * the file back when the device comes online. Only one report is held, since each write replaces
 * the whole file.
 */
package za.velretro.com.Hotspot;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.bus.EventCenter;
import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.events.OMConnectivityEvent;

public final class HotspotReportHelper
{
    Context appContext = null;

    public HotspotReportHelper(Context ctx)
    {
        appContext = ctx;
    }

    static String feedbackFilePath(Context ctx)
    {
        // getDir with mode 0 returns the private Temp directory, creating it if needed.
        File temporaryDir = ctx.getDir("Temp", 0);
        File temporaryFile = new File(temporaryDir, (new StringBuilder()).append("hsf_feedback").
                append(".json").toString());
        return temporaryFile.toString();
    }

    final String readFromDisk()
    {
        try
        {
            StringBuilder inputBuffer = new StringBuilder(1024);
            FileReader fReader = new FileReader(feedbackFilePath(appContext));
            BufferedReader reader = new BufferedReader(fReader);
            char[] readArr = new char[1024];
            int readCount = 0;
            // Reads in 1024-char chunks until read returns -1; a missing file throws before the
            // loop and ends in the empty-string return.
            while((readCount = reader.read(readArr)) > 0)
            {
                inputBuffer.append(readArr, 0, readCount);
            }
            reader.close();
            return inputBuffer.toString();
        }
        catch(Exception e)
        {
            AppLogger.error("OM.HotspotReportHelper",
                    String.format("Exception in readFromDisk %s", e.getMessage()));
        }
        return "";
    }

    final boolean writeToDisk(String message)
    {
        try
        {
            // Rebuilds the same path as feedbackFilePath; the two must name the same file or
            // resends will miss the queued report.
            File temporaryDir = appContext.getDir("Temp", 0);
            File temporaryFile =
                    new File(temporaryDir, (new StringBuilder()).append("hsf_feedback").
                            append(".json").toString());
            // FileWriter without append truncates the file, so writing an empty string is how the
            // queue is cleared.
            BufferedWriter writer = new BufferedWriter(new FileWriter(temporaryFile.toString()));
            writer.write(message);
            writer.close();
            AppLogger.debug("OM.HotspotReportHelper", (new StringBuilder()).
                    append("write to disk: ").append(message).toString());
        }
        catch(Exception e)
        {
            AppLogger.error("OM.HotspotReportHelper", String.format
                    ("Exception in writeToDisk %s", e.getMessage()));
        }
        return false;
    }

    public final void initialize()
    {
        // Must be called before a reconnect can trigger a resend.
        EventCenter eventCenter = EventCenter.getInstance();
        EventReceiver connectivityReceiver = new ConnectivityReceiver(this);
        eventCenter.subscribe(OMConnectivityEvent.class, connectivityReceiver);
    }
}
