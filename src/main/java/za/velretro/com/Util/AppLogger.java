/*
 * Writes app log messages to logcat and to a pair of rotating private files, with an optional
 * second pair of troubleshooting files. createInstance must run first: it opens the more recently
 * modified file of each pair for appending, and until then only logcat receives entries. The level
 * methods join their arguments and pass them to writeLog, and the diag methods go through
 * writeDiagLog. Both are synchronized on the class and share the date formatter and the write
 * counters. Every 100th write flushes the file and, past a size limit, closes it, swaps it with
 * its partner and truncates that partner for reuse.
 */
package za.velretro.com.Util;

import android.content.Context;
import android.os.Process;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class AppLogger 
{
    /**
     * Null until createInstance opens a file, and null again after close; while it is null,
     * writeLog reports to logcat only.
     */
    private static PrintWriter logWriter = null;
    /**
     * While this is null, writeDiagLog skips the troubleshooting files. It is set only when
     * createInstance runs with logDiagnostics true and the file opens.
     */
    private static PrintWriter troubleshootWriter = null;
    private static Context appContext;

    /**
     * Not final: when logDiagnostics is false, createInstance replaces these two names with the ds
     * names, so the main log then lives in ds1.txt and ds2.txt.
     */
    private static String primaryLogName = "om1.txt";
    private static String backupLogName = "om2.txt";

    private static String diagLogName = "ds1.txt";
    private static String diagBackupLogName = "ds2.txt";

    /**
     * The file logWriter appends to, and its partner. Rotation swaps the two references, so either
     * file name may be current at any time.
     */
    private static AppFile currentLogFile;
    private static AppFile backupLogFile;
    /**
     * The same pairing for troubleshootWriter, with its own rotation in writeDiagLog.
     */
    private static AppFile troubleshootFile;
    private static AppFile troubleshootBackupFile; 
    
    /**
     * The minimum severity written, compared against the android.util.Log constants; the value 8
     * turns all output off (see isLoggable).
     */
    private static int logLevel = Log.DEBUG;

    /**
     * Counts entries written to the main file so that a flush and a size check happen on every
     * 100th one. It is never reset, so it keeps counting across rotations.
     */
    private static int writeCount = 0;
    /**
     * SimpleDateFormat is not thread-safe; here it is used only inside the two synchronized write
     * methods.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS",Locale.US);
    private static int troubleshootWriteCount = 0;
    
    /**
     * Created by setLogLevel when the level becomes VERBOSE. SpeechInitListener sets its pitch and
     * rate once the engine reports success.
     */
    static TextToSpeech speechEngine;

    // levelChar converts a severity level into a single character
    private static char levelChar(final int severity) 
    {
        // Only VERBOSE (2) through ERROR (6) have a letter; ASSERT (7) and any other value give
        // '?'.
        if ((severity < Log.VERBOSE) || (severity > Log.ERROR)) 
            return '?';

        // Indexed directly by the Log constant, with two padding characters filling slots 0 and 1,
        // so VERBOSE 2 gives 'v', INFO 4 gives 'i' and ERROR 6 gives 'E'.
        final String severityLevels = "__vdiwE";
        return severityLevels.charAt(severity);
    }

    /**
     * Concatenates the non-null arguments, each followed by one space: ("a", null, 5) gives "a 5
     * ", and a null or empty array gives an empty string.
     */
    private static String joinArgs(final Object... args) 
    {
        StringBuilder aggregatedString = new StringBuilder();

        if (args != null) 
        {
            for (final Object obj : args) 
            {
                if (obj == null) continue;
                aggregatedString.append(obj).append(" ");
            }
        }

        return aggregatedString.toString();
    }

    //  logs a particular severity level
    private static synchronized void writeLog(final int severity, final String tag, String msg) 
    {
        // Echoes a loggable entry to logcat and then appends one formatted line to the current
        // main file. Any exception is swallowed here.
        try 
        {
            // The filter runs before logcat, so a message below logLevel reaches neither logcat
            // nor the file.
            if (!isLoggable(severity)) return;

            if (msg == null) 
                msg = "";

            Log.println(severity, tag, "" + msg);

            // Without createInstance, or after close, the entry goes only to logcat, followed by a
            // "File handle is null" line.
            if (logWriter != null) 
            {
                final Date timestamp = new Date();
                // Each line reads time, then pid/threadId/levelLetter/tag, then the message; an
                // INFO entry from thread 7 tagged OM.Main ends in "/7/i/OM.Main hello".
                final StringBuilder logEntry = new StringBuilder(dateFormat.format(timestamp));
                logEntry.append(" ").append(Process.myPid());
                logEntry.append("/").append(Thread.currentThread().getId());
                logEntry.append("/").append(levelChar(severity));
                logEntry.append("/").append(tag);
                logEntry.append(" ").append(msg);
                
                logWriter.println(logEntry.toString());

                // count-based flush
                if ((++writeCount % 100) == 0)
                {
                    // Flushing only on every 100th entry keeps disk writes down, so up to 99 lines
                    // can sit in the buffer until the next flush or close.
                    logWriter.flush();

                   // determine whether we need to swap files
                   if (currentLogFile.length() > 2000000 ) 
                   {
                       // The size is checked only at flush time, so the file can grow past 2000000
                       // by up to 99 entries before it rotates.
                       logWriter.close();
                       final AppFile temp = currentLogFile;
                       currentLogFile = backupLogFile;
                       backupLogFile = temp;
                       // false truncates the old backup, so only two main-log files are kept and
                       // the oldest entries are discarded at each swap.
                       logWriter = new PrintWriter(new FileWriter(currentLogFile, false));
                   }
                   
                   // back up and delete the easywifi file if it's too big
                   final AppFile easyWifiLog = new AppFile(StoragePaths.omDir + "easywifi.txt");
                   if(easyWifiLog.exists() && easyWifiLog.length() > 500000L)
                   {
                	   try 
                	   {
						   final AppFile easyWifiLogBackup = new AppFile(StoragePaths.omDir + "easywifi_bak.txt");
						   easyWifiLogBackup.copyFile(easyWifiLog);
						   easyWifiLog.delete();
					   } 
                	   catch(Exception ex) 
                	   {
                		   // AppLogger.e re-enters writeLog on the same thread; the class lock is
                		   // reentrant, so the call does not block.
                		   AppLogger.e("Log", ex.getMessage());
                	   }
                   }
                   
                }
            } 
            else
                Log.println(severity, "OM", "File handle is null");
        } 
        catch (final Exception ex) 
        {
            // Errors from writing or rotating go to logcat at the entry's own severity and are
            // never thrown to the caller.
            Log.println(severity, "OM", tag + "(" + Thread.currentThread().getId() + ")" + " log exception " + ex.getMessage());
        }
    }

    // writes to the primary log file and troubleshooting log if necessary
    private static synchronized void writeDiagLog(boolean primaryFile, final String tag, String message) 
    {
        try 
        {
            // When primaryFile is true, the entry also goes to the main log through writeLog,
            // which applies its own level filter.
            if (primaryFile) writeLog(Log.INFO, tag, message);

            // The level test uses INFO, so setting logLevel above INFO silences the
            // troubleshooting files.
            if (!isLoggable(Log.INFO)) return;
            if (troubleshootWriter == null) return;

            if (message == null) 
                message = "";

            final StringBuilder timestamp = new StringBuilder(dateFormat.format(new Date()));
            final StringBuilder logEntry = new StringBuilder();
        	logEntry.append(timestamp).append(" ").append(Process.myPid());
            logEntry.append("/").append(Thread.currentThread().getId());
            logEntry.append("/").append(levelChar(Log.INFO));
            logEntry.append("/").append(tag);
            logEntry.append(" ").append(message);

            // determine whether we need to swap files
            if (troubleshootWriter != null) 
            {
                troubleshootWriter.println(logEntry.toString());

                // count-based flush
                if ((++(AppLogger.troubleshootWriteCount) % 100) == 0) //every 100 write to disk
                {
                    AppLogger.troubleshootWriter.flush();

                    // Uses its own counter and a 1000000 limit, checked on every 100th entry as
                    // for the main log; rotation truncates the partner file.
                    if (AppLogger.troubleshootFile.length() > 1000000L) // diagnostic log max size
                    {
                        AppLogger.troubleshootWriter.close();
                        final AppFile temp = troubleshootFile;
                        troubleshootFile = AppLogger.troubleshootBackupFile;
                        troubleshootBackupFile = temp;

                        troubleshootWriter = new PrintWriter(new FileWriter(AppLogger.troubleshootFile, false));
                    }
                }
            }
        } 
        catch (final Exception ex) 
        {
            // Errors are written to the main log through e, under the caller's tag.
            AppLogger.e(tag, ex.getMessage());
        }
    }

    /**
     * True when severity is at least logLevel and neither value is 8. With logLevel 4, DEBUG (3)
     * is dropped and WARN (5) is kept.
     */
    private static boolean isLoggable(final int severity) 
    {
    	// level 8 silences all logging
    	final int UNREPORTED = 8;
        return (severity >= logLevel) && (severity != UNREPORTED && logLevel != UNREPORTED);
    }
    
    // **** public functions ****

    public static void close() 
    {
        // Acts only while the main writer is open, and closes the troubleshooting writer first.
        // Both references are then nulled, so later entries reach logcat only, and a second call
        // does nothing.
        if (logWriter != null) 
        {
            try 
            {
                if(troubleshootWriter != null) 
                {
                    try 
                    {
                        troubleshootWriter.flush();
                        troubleshootWriter.close();
                    } 
                    catch(Exception ex) 
                    {
                      AppLogger.e("OM.Log", ex.getMessage());
                    }

                    troubleshootWriter = null;
                }
                logWriter.flush();
                logWriter.close();
            } 
            catch(Exception ex) 
            {
           	 Log.e("OM.Log",ex.getMessage());
            }
            logWriter = null;
        }
    }

    /**
     * The context createInstance was given, which App.onCreate sets first in every process.
     */
    static Context getContext() {
        return appContext;
    }

    /**
     * Call once at startup before logging. Stores the context for setLogLevel, picks the newer
     * file of each pair by lastModified (the primary wins a tie) and appends to it. A failure to
     * open is logged and leaves that writer null. Passing false uses ds1/ds2 for the main log and
     * opens no troubleshooting files.
     */
    public static void createInstance(final Context context, final boolean logDiagnostics) 
    {
        appContext = context;
        
        // determine which logs to use
        if (logDiagnostics == false) 
        {
            primaryLogName = diagLogName;
            backupLogName = diagBackupLogName;
        }

        // Both pairs live in the app-private LOG directory that getDir returns, which it creates
        // if absent.
        final File dir = context.getDir("LOG", Context.MODE_PRIVATE);

        final AppFile primaryLog = new AppFile(dir + "/" + primaryLogName);
        final AppFile backupLog = new AppFile(dir + "/" + backupLogName);

        try 
        {
            if (primaryLog.lastModified() >= backupLog.lastModified()) 
            {
                currentLogFile = primaryLog;
                backupLogFile = backupLog;
            } 
            else 
            {
                currentLogFile = backupLog;
                backupLogFile = primaryLog;
            }
            logWriter = new PrintWriter(new FileWriter(currentLogFile, true));
        } catch (Exception e) 
        {
            Log.e("OM.Log", "Error opening log file " + e.getMessage());
        }

        if (logDiagnostics) 
        {
            final File troubleshootingDir = context.getDir("LOG", Context.MODE_PRIVATE);
            final AppFile primaryTroubleshootingLog = new AppFile(troubleshootingDir + "/troubleshoot1.LOG");
            final AppFile backupTroubleshootingLog = new AppFile(troubleshootingDir + "/troubleshoot2.LOG");

            try 
            {
                if (primaryTroubleshootingLog.lastModified() >= backupTroubleshootingLog.lastModified()) 
                {
                    troubleshootFile = primaryTroubleshootingLog;
                    troubleshootBackupFile = backupTroubleshootingLog;
                } 
                else 
                {
                    troubleshootFile = backupTroubleshootingLog;
                    troubleshootBackupFile = primaryTroubleshootingLog;
                }
                AppLogger.troubleshootWriter = new PrintWriter(new FileWriter(AppLogger.troubleshootFile, true));
            } 
            catch (final Exception e) 
            {
                // Reported through e, which at this point also writes to the main file if that
                // file opened.
                AppLogger.e("OM.Log", "Error opening troubleshoot log file " + e.getMessage());
            }
        }
    }

    public static void d(final String tag, final Object... args) 
    {
        writeLog(Log.DEBUG, tag, joinArgs(args));
    }

    public static void e(final String tag, final Object... args) 
    {
        writeLog(Log.ERROR, tag, joinArgs(args));
    }

    public static void flush() 
    {
        if (logWriter != null) 
            logWriter.flush();
    }
    
    public static void flushTS() 
    {
        if (AppLogger.troubleshootWriter != null)
        	AppLogger.troubleshootWriter.flush();
    }

    public static int getLogLevel() 
    {
        return logLevel;
    }

    public static String getStackTraceString(final Exception ex) 
    {
        return Log.getStackTraceString(ex);
    }

    /**
     * Keeps the class name after the last dot and prefixes OM.: za.velretro.com.Util.AppLogger
     * gives OM.AppLogger, and a nested class keeps its Outer$Inner form. A null obj throws
     * NullPointerException.
     */
    public static String getTag(final Object obj) 
    {
        String tag = obj.getClass().getName();
        final int k = tag.lastIndexOf(".");
        
        if(k != -1)
            tag = tag.substring(k + 1);
        
        return "OM." + tag;
    }
    
    public static void i(final String tag, final Object... args) 
    {
        writeLog(Log.INFO, tag, joinArgs(args));
    }

    /**
     * Writes only to the troubleshooting files; logDiagInfoEx below writes to the main log as
     * well.
     */
    public static void logDiagInfo(final String tag, final Object... args) 
    {
    	writeDiagLog(false, tag, joinArgs(args));
    }


    public static void logDiagInfoEx(final String tag, final Object... args) 
    {
        writeDiagLog(true, tag, joinArgs(args));
    }

    public static void logEx(final int severity, final String tag, final Object... args) 
    {
        writeLog(severity, tag, joinArgs(args));
    }
    
    public static void send(final Context context) 
    {
        try 
        {
            final LogSender omcLogSender = new LogSender();
            omcLogSender.sendLog(context);
        } 
        catch (final Exception ex) 
        {
            e("OM.Log", "Exception: " + ex.getMessage());
        }
    }
    
    /**
     * Logs the change at INFO, which only shows when the new level is INFO or lower. Reaching
     * VERBOSE creates a text-to-speech engine with the stored context, so createInstance must have
     * run first; any other level shuts down an existing engine.
     */
    public static void setLogLevel(final int level) 
    {
        logLevel = level;
        
        i("OM.Log", "setting log level to " + Integer.toString(logLevel));
        
        // speech output only at verbose level
        if (logLevel == Log.VERBOSE) 
        	speechEngine = new TextToSpeech(appContext, new SpeechInitListener() );
        else if (speechEngine != null) 
        	speechEngine.shutdown();
    }

    /**
     * Prefixes the message with <UI> and logs it at INFO.
     */
    public static void ui(final String tag, final Object object) 
    {
        writeLog(Log.INFO, tag, "<UI> " + joinArgs(object));
    }

    public static void v(final String tag, final Object... args) 
    {
        writeLog(Log.VERBOSE, tag, joinArgs(args));
    }

    public static void w(final String tag, final Object... args) 
    {
        writeLog(Log.WARN, tag, joinArgs(args));
    }


    /**
     * The long-named methods below forward to the one-letter ones.
     */
    public static void info(final String tag, final Object... args) 
    {
        i(tag, args);
    }

    public static void error(final String tag, final Object... args) 
    {
        e(tag, args);
    }

    public static void debug(final String tag, final Object... args) 
    {
        d(tag, args);
    }

    public static void warn(final String tag, final Object... args) 
    {
        w(tag, args);
    }

    public static void verbose(final String tag, final Object... args) 
    {
        v(tag, args);
    }

    public static void logUi(final String tag, final Object object) 
    {
        ui(tag, object);
    }
}
