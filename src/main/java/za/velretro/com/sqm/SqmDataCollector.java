package za.velretro.com.sqm;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.filter.SqmFilters;

/**
 * This class is for Saving and Reading SQM Records to and from disk
 */

public final class SqmDataCollector {

    // ---------------------------------------------------------------------
    // Private Constants
    // ---------------------------------------------------------------------

    static final String TAG = "OM.SQMDataCollector";

    /* Maximum Size for SQM Log File */
    private static final long SQM_LOG_SIZE = 50*1000l;

    /**
     * Static context replaced on every getInstance call, so writes use whatever context came last.
     */
    private static Context context;
    // ---------------------------------------------------------------------
    // Private Members
    // ---------------------------------------------------------------------
    static SqmDataCollector instance = null;
    static Object lock = new Object();

    // ---------------------------------------------------------------------
    // Public methods
    // ---------------------------------------------------------------------

    /**
     * Singleton get instance
     * @param con
     *          - Application context
     * @return instance of singleton
     */
    public static synchronized SqmDataCollector getInstance(Context con) {
        // The context is swapped even when the instance already exists.
        context=con;
        if (instance == null)	{
            instance = new SqmDataCollector(con);
        }
        return instance;
    }

    /**
     * Constructor
     *
     * @param context
     *          - Application context
     */
    private SqmDataCollector(Context context) {
        // getDir already creates the directory, so the mkdirs branch only runs if it is missing
        // afterwards.
        File sqmDataCollatorPath = context.getDir("SQM", Context.MODE_PRIVATE);

        try
        {
            if(sqmDataCollatorPath.exists() == false) {
                if(sqmDataCollatorPath.mkdirs() == false)             {
                    AppLogger.e(TAG, "unable to create SQM directory");
                }
            }
        }
        catch(Exception excp)
        {
            AppLogger.e(TAG, String.format("unable to create SQM direcotry %s", excp.getMessage()));
        }

    }

    /**
     * Writes the SQM Record to file on the disk
     *
     * @param record - to be written
     * @return result code of the write
     */
    public final RecordResultCode WriteSQMRecord(SqmRecord record) {

        RecordResultCode result = RecordResultCode.ERR_SUCCESS;
        // Null input gives an error code instead of an exception.
        if (record == null) {
            result = RecordResultCode.ERR_FAIL_INVALID_INPUT_PARAMS;
        } else {
            try {
                if (SqmFilters.getInstance().isRecordingDisabled(record)) {
                    AppLogger.i(TAG, "SQMFilters has turned off recording of " + record.getRecType() + " : " + record.getSubRecType());
                } else {
                    SqmFilters.getInstance().applyFilter(record);

                    String formattedRecord = record.getFormattedRecord(context);

                    if (formattedRecord == null) {
                        result = RecordResultCode.ERR_FAIL;
                    } else {
                        result = writeToDisk(record, formattedRecord);
                        AppLogger.i(TAG, "formattedRecord: " + formattedRecord);
                    }
                }
            } catch (Exception e) {
                // Any exception, including from filters or formatting, becomes ERR_FAIL.
                result = RecordResultCode.ERR_FAIL;
            }
        }
        return result;
    }

    /**
     * Writes the already formatted SQM Record to file on the disk
     *
     * @param record - to be written
     * @return result code of the write
     */
    public final RecordResultCode WriteSQMRecord(SqmRecord record, String formattedRecord) {
        // No filtering here; the caller has already applied the filters and formatted the record.
        return writeToDisk(record, formattedRecord);
    }

    /**
     * Reads the SQM Record file from disk
     *
     * @param record - to be read
     * @return contents of the file, or an empty string if it could not be read
     */
    public final String ReadFromDisk(SqmRecord record) {
        // An empty string is returned on any error, including a missing file, so callers cannot
        // tell it apart from an empty file.
        String sqm_store = "";
        try {
            StringBuffer sqmRecStringBuf = new StringBuffer(1024);
            char[] inputBuffer = new char[1024];

            String fileName = record.getFileName(context);
            BufferedReader in = new BufferedReader(new FileReader(fileName));

            int charsRead = 0;
            while (true) {
                charsRead = in.read(inputBuffer);
                // read returns -1 at end of stream; zero is also taken as the end.
                if (charsRead <= 0)
                {
                    break;
                }
                sqmRecStringBuf.append(inputBuffer, 0, charsRead);
            }
            // The reader is not closed if reading throws.
            in.close();
            sqm_store = sqmRecStringBuf.toString();
        } catch (Exception excp) {
            AppLogger.e(TAG, String.format("SQM Data Collector: Exception in ReadFromDisk %s", excp.getMessage()));
        }
        return sqm_store;
    }

    // ---------------------------------------------------------------------
    // Private methods
    // ---------------------------------------------------------------------

    /**
     * Writes the formatted record to the record file and appends it to the SQM log file
     *
     * @param aSQMRecord - record to be written
     * @param formattedRecord - formatted record text
     * @return result code of the write
     */
    private static RecordResultCode writeToDisk(SqmRecord aSQMRecord,
                                                String formattedRecord) {
        // Always returns ERR_SUCCESS; write failures are only logged.
        RecordResultCode result = RecordResultCode.ERR_SUCCESS;
        try {
            String sqmFilePath = aSQMRecord.getFileName(context);

            // Whether the record file is appended or replaced depends on the record's appendFile.
            BufferedWriter sqmWriter = new BufferedWriter(new FileWriter(sqmFilePath, aSQMRecord.appendFile()));
            sqmWriter.write(formattedRecord);
            sqmWriter.close();

            // The log is the record's log name with .txt added, for example
            // sqm_connection.xml.txt.
            String sqmLogFilePath = aSQMRecord.getSQMLogFileName(context)+".txt";

            File sqmLog = new File(sqmLogFilePath);

            // Once the log goes past 50,000 bytes it is deleted and started again with this
            // record, so it never grows much beyond that size.
            if (sqmLog.length() > SQM_LOG_SIZE) {
                sqmLog.delete();
            }

            sqmWriter = new BufferedWriter(new FileWriter(sqmLogFilePath,true));

            sqmWriter.write(formattedRecord);
            sqmWriter.close();

        } catch (Exception excp) {
            AppLogger.e(TAG,
                    String.format("SQM Data Collector: Exception in WriteToDisk %s", excp.getMessage()));
        }

        return result;
    }
}
