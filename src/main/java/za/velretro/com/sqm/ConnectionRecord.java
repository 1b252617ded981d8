package za.velretro.com.sqm;

import android.content.Context;

import java.io.File;

import za.velretro.com.Util.MemoryUtil;

/**
 * Abstract class for SQM connection related records.
 */
public abstract class ConnectionRecord extends AttributeMap implements SqmRecord {
  private String recType;
  private String subRecType;
  private SqmState state = SqmState.SQM_START_BEGIN;
  
  /**
   * Default constructor.
   */
  public ConnectionRecord() {
    super();
  }
  
  /**
   * Add a string attribute.
   * @param strBuf String buffer to write to
   * @param key Attribute name
   */
  protected void addAttribute(StringBuffer strBuf, String key) {
    String str = getAttribute(key);
    if ((str != null) && (str.length() > 0)) {
      // Like the quality record, empty attributes are skipped and values are not escaped.
      strBuf.append(String.format("<%s>%s</%s>\n", key, str, key));
    }
  }

  /**
   * Add a raw attribute.
   * @param strBuf String buffer to write to
   * @param key Attribute name
   */
  protected void addRawAttribute(StringBuffer strBuf, String key) {
    // Same as addAttribute but reads the raw value, used for connectionDiagnostics.
    String str = getRawAttribute(key);
    if ((str != null) && (str.length() > 0)) {
      strBuf.append(String.format("<%s>%s</%s>\n", key, str, key));
    }
  }

  @Override
  public boolean appendFile() {
      // Connection records add to their file instead of overwriting it.
      return true;
  }

  @Override
  public boolean containsAttribute(String key) {
      return super.containsKey(key);
  }
  
  /**
   * Format common connection fields.
   */
  public String formatCommonConnectionFields() {
    // Field order sets the XML element order; subclasses wrap this result in the header and
    // footer.
    StringBuffer strBuf = new StringBuffer(1000);

    addAttribute(strBuf, "startTime");
    addAttribute(strBuf, "endTime");
    addAttribute(strBuf, "sessionId");
    addAttribute(strBuf, "userId");
    addAttribute(strBuf, "profileId");
    addAttribute(strBuf, "connectionStatus");
    addAttribute(strBuf, "connectionStatusCode");
    addAttribute(strBuf, "disconnectReasonCode");
    addAttribute(strBuf, "connectReason");
    addAttribute(strBuf, "clientIPAddress");
    addAttribute(strBuf, "uploadedBytes");
    addAttribute(strBuf, "downloadedBytes");
    addAttribute(strBuf, "rtnStatus");
    addAttribute(strBuf, "baseSessionId");
    addRawAttribute(strBuf, "connectionDiagnostics");

    return strBuf.toString();
  }

  /**
   * Generic get attribute by name.
   * @param key Attribute name
   * @return Attribute value
   */
  @Override
  public String getAtrributeValue(String key) {
    return (String)super.get(key);
  }
  
  @Override
  public String getFileName(Context context) {
    String SQMQueuedDirName = "Queued/SQMConnection";
    File SqmConnectionSubdir = MemoryUtil.getSubDirectory(context, "SQM", SQMQueuedDirName);
    // Millisecond timestamp names each queued file; one retry with +1 ms handles a clash within
    // the same millisecond, but not a second clash.
    String filename = "sqm_connection_" + System.currentTimeMillis() + ".xml";
    File ConnectionFile = new File(SqmConnectionSubdir, filename);
    if( ConnectionFile.exists()){
    	filename = "sqm_connection_" + (System.currentTimeMillis()+1) + ".xml";
    	ConnectionFile = new File(SqmConnectionSubdir, filename);
    }
    return ConnectionFile.toString();
  }
  
  @Override
  public String getRecType() {
    return this.recType;
  }
  
  @Override
  public String getSQMLogFileName(Context context) {
      // Log name shared by all connection records, separate from the per-record queued files.
      File ConnectionFile = new File(context.getDir("SQM", 0), "sqm_connection.xml");
      return ConnectionFile.toString();
  }
  
  @Override
  public String getSubRecType() {
    return this.subRecType;
  }

  /**
   * Get the XML footer.
   * @return XML footer
   */
  public String getXMLFooter() {
    return "</connectionList>";
  }

  /**
   * Get the XML header.
   * @return XML header
   */
  public String getXMLHeader() {
    return "<connectionList>";
  }
  
  public void setRecType(String recordType) {
    this.recType = recordType;
  }
  
  /**
   * Set the subset type for the record.
   * @param sub_rec_type Sub-record type
   */
  public void setSubRecType(String sub_rec_type) {
    this.subRecType = sub_rec_type;
  }
}
