/*
 * Handles connectivity events by building the client record and uploading it when it has changed.
 * On ONLINE it fills the helper's client record, applies the SQM filters, formats the record and
 * compares it with the copy stored on disk; only a differing record triggers an upload through
 * ClientRecordUploadRequest. The helper's pendingRecords count limits this to one upload at a
 * time: it is raised here and lowered by ClientRecordHandler or by the upload callback. Each
 * ONLINE event also replaces the helper's static handler.
 */
package za.velretro.com.sqm;

import android.content.Context;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.config.ApplicationPrefs;
import za.velretro.com.config.ConfigManager;
import za.velretro.com.config.SettingsManager;
import za.velretro.com.events.OMConnectivityEvent;
import za.velretro.com.events.OMEvent;
import za.velretro.com.filter.SqmFilters;
import za.velretro.com.state.ConnectionLevel;

final class ConnectivityListener extends EventReceiver
{
	final SqmClientHelper helper;
	
	ConnectivityListener(SqmClientHelper helper)
	{
		this.helper = helper;
	}
	
	public final void onEvent(OMConnectivityEvent event)
	{
		if (event != null)
		{
			if (event.getConnectionState() == ConnectionLevel.ONLINE)
			{
				Context context = this.helper.context;

				// A pendingRecords count equal to activeLimit means an earlier upload has not been
				// answered yet, so this event builds nothing.
				if (helper.pendingRecords.get() == helper.activeLimit)
				{
					AppLogger.info("OM.SQMClientHelper", "already processing a record");
				}
				else
				{
					helper.context = context;

					helper.prepareClientRecord(context);
	
					helper.clientRecord.setRecType("client");

					//Check in SQM Filter
					//
					if (SqmFilters.getInstance().isRecordingDisabled(helper.clientRecord))
					{
						AppLogger.info("OM.SQMClientHelper", "SQMFilters has turned off recording of " + helper.clientRecord.getRecType());
					}
					else
					{
						// Skip while the client ID is not yet set
						//
						if (!ApplicationPrefs.getInstance(helper.context).getClientID().equals("00000"))
						{
							SqmFilters.getInstance().applyFilter(helper.clientRecord);
							helper.clientRecordXml = helper.formatClientRecord(context);

							// Read the client record last written to disk
							//
							String oldXml = SqmDataCollector.getInstance(helper.context).ReadFromDisk(helper.clientRecord);

							//	Upload only if the record differs from the stored one
							//					        	
							if (!helper.clientRecordXml.equals(oldXml))
							{
								// The comparison above used the timestamp in effect before this
								// reset. Formatting again after the reset puts the new timestamp
								// into the uploaded XML.
								SettingsManager.getInstance(helper.context).resetClientIDTimestamp();

								//	Get the new timestamp-format
								//
								helper.clientRecordXml = helper.formatClientRecord(context);
	
								//	Attempt to upload
								//
							    String url = ConfigManager.getInstance(helper.context).getSqmClientUrl();
							    
							    if (url != null)
							    {
								    // The slot is taken before sending, so even a callback that
								    // arrives quickly finds the count at activeLimit and handles
								    // the result.
								    helper.pendingRecords.getAndIncrement();
								    
									ClientRecordUploadRequest request = new ClientRecordUploadRequest(helper, "iPassSQM");
	
									request.getHttpClient().setContentType("text/xml");
	
									request.sendHttpRequest(url, 1, helper.clientRecordXml);
							    }
							    else
							    {
							    	AppLogger.error("OM.SQMClientHelper", "SQM client URL is null");
							    }
	
								AppLogger.info("OM.SQMClientHelper", helper.clientRecordXml);
							}
						}
					}
				}
				
				// The handler is created on the thread delivering this event. A Handler built with
				// no Looper argument binds to that thread's Looper, and its messages are handled
				// there.
				SqmClientHelper.handler = new ClientRecordHandler(helper);
			}
		}
	}

	@Override
	public final void onEvent(OMEvent event)
	{
		// The cast is unconditional; SqmClientHelper subscribes this listener for
		// OMConnectivityEvent only.
		this.onEvent((OMConnectivityEvent)event);
	}
}
