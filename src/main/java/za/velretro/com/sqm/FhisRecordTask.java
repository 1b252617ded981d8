/*
 * Background thread that, for CREATE, builds a Fhis record from the accumulator and, for UPLOAD,
 * sends the stored Fhis records through the FhisSqmHelper singleton. Any exception is logged
 * rather than thrown.
 */
package za.velretro.com.sqm;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.SafeThread;
import za.velretro.com.accumulator.Accumulator;

final class FhisRecordTask extends SafeThread
{
	final SqmHelper owner;
	
	final RecordAction action;
	final Accumulator accumulator;

	public FhisRecordTask(SqmHelper owner, RecordAction action, Accumulator accumulator)
	{
		super("OM.FhisRecordCreator");
		
		this.owner = owner;
		
		this.action = action;
		this.accumulator = accumulator;
	}

	@Override
	public final void run()
	{
		try
		{
			// The accumulator is read only for CREATE.
			if (action == RecordAction.CREATE)
			{
				FhisSqmHelper.getInstance().createFhisRecord(accumulator);
			}
			else if (action == RecordAction.UPLOAD)
			{
				FhisSqmHelper.getInstance().sendFhisRecords();
			}
		}
		catch (Exception ex)
		{
			AppLogger.error(SqmHelper.logTag, ex);
		}
	}
}
