package za.velretro.com.sqm;

import android.content.Context;

/**
 * Contract of an SQM record: a set of key-value attributes, the file
 * names it is stored under and its formatted XML.
 */
public interface SqmRecord
{
	/**
	 * Contract of a stored SQM record: attributes, file names and formatted XML.
	 */
	public boolean appendFile();

	public boolean containsAttribute(String key);

	public String getAtrributeValue(String key);

	public String getFileName(Context context);

	public String getSQMLogFileName(Context context);

	public String getFormattedRecord(Context context);

	public String getRecType();

	public String getSubRecType();

	public SqmResultCode setAttribute(String key, String value);
}
