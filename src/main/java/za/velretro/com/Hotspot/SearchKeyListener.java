/*
 * Handles keys pressed while the search progress dialog is showing; returning true marks the key
 * as consumed.
 */
package za.velretro.com.Hotspot;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class SearchKeyListener implements android.content.DialogInterface.OnKeyListener
{

	final HotspotSearchHandler searchHandler;

	SearchKeyListener(final HotspotSearchHandler hotspotsearchhandler)
	{
		super();
		searchHandler = hotspotsearchhandler;
	}

	// The search key (84) is swallowed; the back key (4) cancels the request
	@Override
	public final boolean onKey(final DialogInterface dialoginterface, final int i, final KeyEvent keyevent)
	{
		boolean flag = true;
		if (i == 84)
			;
		else if (i == 4)
		{
			// Back resets and drops the HTTP client, so this handler sends no further requests
			// until createHttpClient runs again. The caller is told through BACKKEY_PRESSED
			// whether or not a client existed.
			if (searchHandler.httpClient != null)
			{
				searchHandler.httpClient.resetConnection();
				searchHandler.httpClient = null;
				searchHandler.progressDialog.dismiss();
			}
			searchHandler.handler.sendEmptyMessage(HotspotEvent.BACKKEY_PRESSED.ordinal());
		}
		else
		{
			flag = false;
		}
		return flag;
	}
}
