/*
 * Background thread that writes Wi-Fi connection records through the owner's sqmConnectionHelper.
 * A start task creates the start record and, if sendRecords is set, uploads the stored connection
 * records. A stop task creates the stop record only if the owner's recordStarted flag is set, and
 * then clears the flag. Exceptions are logged rather than thrown.
 */
package za.velretro.com.sqm;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.SafeThread;
import za.velretro.com.accumulator.Accumulator;
import za.velretro.com.conn.wlan.WiFiNetwork;

final class WifiRecordTask extends SafeThread
{
	final SqmHelper owner;
	
	final boolean start;
	final int stopReason;
	final boolean sendRecords;
	
	final Accumulator accumulator;
	final WiFiNetwork connection;

	public WifiRecordTask(
			SqmHelper owner,
			boolean start, 
			int stopReason, 
			boolean sendRecords,
			Accumulator accumulator, 
			WiFiNetwork connection)
	{
		super("OM.WifiRecordCreator");
		
		this.owner = owner;
		
		this.start = start;
		this.stopReason = stopReason;
		this.sendRecords = sendRecords;
		
		this.accumulator = accumulator;
		this.connection = connection;
	}

	@Override
	public final void run()
	{
		try
		{
			if (start)
			{
				owner.sqmConnectionHelper.createWifiStartRecord(accumulator, connection);
				
				if (sendRecords)
				{
					owner.sqmConnectionHelper.sendConnectionRecords();
				}
			}
			else if (owner.recordStarted)
			{
				owner.sqmConnectionHelper.createWifiStopRecord(stopReason, accumulator, connection);
				
				// Cleared so that a second stop task creates no stop record until the flag is set
				// again.
				owner.recordStarted = false;
			}
		}
		catch (Exception ex)
		{
			AppLogger.error(SqmHelper.logTag, ex);
		}
	}
}
