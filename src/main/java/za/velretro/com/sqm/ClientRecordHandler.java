/*
 * An Android Handler that completes a client record upload on the thread it is bound to. When a
 * message carries the write marker, it writes the helper's current client record to disk and gives
 * back the pending-record slot taken before the upload.
 */
package za.velretro.com.sqm;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import za.velretro.com.Util.AppLogger;

final class ClientRecordHandler extends Handler
{
	final SqmClientHelper helper;
	
	ClientRecordHandler(SqmClientHelper helper)
	{
		this.helper = helper;
	}

	@Override
    public final void handleMessage(Message msg)
    {

        Bundle bundle = msg.getData();

        // Messages without the marker key are ignored, and the pending count is left unchanged for
        // them.
        if (bundle.getString(SqmClientHelper.messageKey) != null)
        {
        	if (bundle.get(SqmClientHelper.messageKey).equals(SqmClientHelper.messageValue))
        	{
                SqmDataCollector.getInstance(helper.context).WriteSQMRecord(helper.clientRecord, helper.clientRecordXml);
                helper.pendingRecords.getAndDecrement();                        
            	AppLogger.info("OM.SQMClientHelper", String.format("Successfully wrote SQM client record"));
            }
        }
    }
}
