/*
 * Holds connection-quality test results as string attributes and renders them as one XML document
 * wrapped in sqmList. The helper fills the attributes, sets the record type, and asks for the
 * formatted text. The collector then writes that text to a single fixed file, overwriting it each
 * time because appendFile is false. The sub-record type has no setter here, so it stays null.
 */
package za.velretro.com.sqm;

import android.content.Context;

import java.io.File;

import za.velretro.com.Util.App;
import za.velretro.com.config.SettingsManager;

public final class ConnectionQualityRecord extends AttributeMap implements SqmRecord {
    private String recType;
    private String subRecType;
    
    public ConnectionQualityRecord() {
        super();
    }
    
    /**
     * Skips null or empty values, so an attribute that was never set, or was set to "", produces
     * no element at all.
     */
    protected final void addAttribute(StringBuffer stringBuf, String key) {
        String value = getAttribute(key);
        if ((value != null) && (value.length() > 0))  {
            stringBuf.append(String.format("<%s>%s</%s>\n", key, value, key));
        }
    }
    
    @Override
    public final boolean appendFile() {
        // False makes the collector overwrite the file, so it only ever holds the latest record,
        // which the helper compares against before uploading.
        return false;
    }
    
    @Override
    public final boolean containsAttribute(String key) {
        return super.containsKey(key);
    }
    
    public final String formatConnectionQualityFields() {
        SettingsManager settings = SettingsManager.getInstance(App.getContext());
        String timestamp = settings.getClientIDTimestamp();
        // clientId is always emitted with the settings timestamp, even when unset, in which case
        // String.format writes the text null.
        String value = String.format("<clientId timestamp=\"%s\">%s</clientId>", timestamp, getAttribute("clientId"));
        StringBuffer connQuality = new StringBuffer(1024);
        addAttribute(connQuality, "companyId");
        addAttribute(connQuality, "profileId");
        addAttribute(connQuality, "sessionId");
        addAttribute(connQuality, "time");
        addAttribute(connQuality, "downloadRate");
        addAttribute(connQuality, "uploadRate");
        addAttribute(connQuality, "latency");
        addAttribute(connQuality, "packetLoss");
        addAttribute(connQuality, "testStatus");
        addAttribute(connQuality, "testMode");
        addAttribute(connQuality, "uploadServer");
        addAttribute(connQuality, "downloadServer");
        addAttribute(connQuality, "connectionMode");
        StringBuilder record = new StringBuilder("<connectionQuality>");
        record.append(value);
        record.append(connQuality);
        record.append("</connectionQuality>");
        // The declaration and sqmList wrapper are added here, so the stored file and the upload
        // body are identical strings.
        return String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?><sqmList>%s</sqmList>", record);
    }
    
    @Override
    public final String getAtrributeValue(String a_Key) {
        return (String)super.get(a_Key);
    }
    
    @Override
    public final String getFileName(Context context) {
        // Mode 0 is the private mode for getDir; the fixed name means every record replaces the
        // previous one.
        File connQualityFile = new File(context.getDir("SQM", 0), "sqm_connection_quality.xml");
        return connQualityFile.toString();
    }
    
    @Override
    public final String getFormattedRecord(Context arg) {
        return formatConnectionQualityFields();
    }
    
    @Override
    public final String getRecType() {
        return this.recType;
    }
    
    @Override
    public final String getSQMLogFileName(Context context) {
        // Same path as the record file; the collector appends ".txt" to it to form the log file
        // name.
        return getFileName(context);
    }
    
    @Override
    public final String getSubRecType() {
        return this.subRecType;
    }
    
    public final void setRecType(String _recType) {
        this.recType = _recType;
    }
}
