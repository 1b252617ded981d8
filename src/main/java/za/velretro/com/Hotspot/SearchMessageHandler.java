/*
 * Performs the UI side of a search on the owner's internal Handler. HTTP_CALLBACK dismisses the
 * progress dialog, NETWORK_ERROR_TYPE records arg1 as the last error code and shows the network
 * error dialog, and NO_RECORD_ERROR_TYPE shows the no-record dialog. Any other message type is
 * ignored.
 */
package za.velretro.com.Hotspot;

import android.os.Handler;
import android.os.Message;

import za.velretro.com.R;
import za.velretro.com.Util.AppLogger;

final class SearchMessageHandler extends Handler
{

	final HotspotSearchHandler searchHandler;

	SearchMessageHandler(final HotspotSearchHandler hotspotsearchhandler)
	{
		super();
		searchHandler = hotspotsearchhandler;
	}

	@Override
	public final void handleMessage(final Message message)
	{
		if (message.what == HotspotEvent.HTTP_CALLBACK.ordinal())
		{
			if (searchHandler.progressDialog != null && searchHandler.progressDialog.isShowing())
			{
				AppLogger.d("OM.HotspotSearchHandler", "Dismissing the Search Progress Bar");
				searchHandler.progressDialog.dismiss();
			}
		}
		else if (message.what == HotspotEvent.NETWORK_ERROR_TYPE.ordinal())
		{
			// Kept on the owner so that activityResumed can show the same code later.
			searchHandler.lastErrorCode = message.arg1;
			HotspotUtils.showNetworkErrorDialog(searchHandler.context, searchHandler.handler, searchHandler.lastErrorCode);
		}
		else if (message.what == HotspotEvent.NO_RECORD_ERROR_TYPE.ordinal())
		{
			String msg = searchHandler.context.getResources().getString(R.string.no_record);
			HotspotUtils.displayNoRecordDialog(searchHandler.context, searchHandler.handler, "", msg);
		}
	}
}
