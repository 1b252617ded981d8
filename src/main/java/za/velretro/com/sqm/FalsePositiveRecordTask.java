/*
 * Background thread that either creates a false positive record from the accumulator or uploads
 * the stored false positive records, depending on the action. Exceptions are logged under
 * SqmHelper's tag instead of escaping the thread.
 */
package za.velretro.com.sqm;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.SafeThread;
import za.velretro.com.accumulator.Accumulator;

final class FalsePositiveRecordTask extends SafeThread
{
	final SqmHelper owner;
	
	final RecordAction action;
	final Accumulator accumulator;

	public FalsePositiveRecordTask(SqmHelper owner, RecordAction action, Accumulator accumulator)
	{
		super("OM.FPRecordCreator");
		
		this.owner = owner;
		
		this.action = action;
		this.accumulator = accumulator;
	}

	@Override
	public final void run()
	{
		try
		{
			// Actions other than CREATE and UPLOAD do nothing.
			if (action == RecordAction.CREATE)
			{
				FalsePositiveReporter.getInstance().createFalsePositiveRecord(accumulator);
			}
			else if (action == RecordAction.UPLOAD)
			{
				FalsePositiveReporter.getInstance().sendFalsePositiveRecords();
			}
		}
		catch (Exception ex)
		{
			AppLogger.error(SqmHelper.logTag, ex);
		}
	}
}
