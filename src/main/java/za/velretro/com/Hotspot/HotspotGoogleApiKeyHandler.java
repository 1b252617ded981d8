/*
 * Fetches a map key from the hotspot server. The base search handler sends the request to the key
 * URL, and the parsed result is stored in HotspotState.selectedCity under its own result message
 * type.
 */
package za.velretro.com.Hotspot;

import android.content.Context;
import android.os.Handler;

import org.json.JSONException;

public final class HotspotGoogleApiKeyHandler extends HotspotSearchHandler
{

	public HotspotGoogleApiKeyHandler(final Context context, final Handler handler)
	{
		super(context, handler);
		createHttpClient();
	}

	@Override
	public final int getMessageType()
	{
		return HotspotEvent.GOOGLE_API_KEY_RESULT.ordinal();
	}

	@Override
	public final String getUrlString()
	{
		return HotspotUrls.getHotspotGoogleAPIKeyURI();
	}

	@Override
	public final void parseResponse(final String response)
	{
		try
		{
			HotspotState.selectedCity = parser.parseHotspotGoogleAPIKeyResponse(context, response);
		}
		catch (final JSONException e)
		{
			// A malformed response only prints the stack trace, and the previously stored value
			// stays as it was.
			e.printStackTrace();
		}
	}
}
