/*
 * Receives the outcome of a hotspot search request and routes it. The owning search handler's
 * internal handler dismisses the progress dialog, while results and failures go to the caller's
 * handler. On status 200 with a body, the owner parses the response and its message type and
 * object are sent. On error, an owner that has a message object sends HTTP_FAILED with the status
 * code. Any other owner shows a network error dialog now, or marks it pending until the activity
 * resumes.
 */
package za.velretro.com.Hotspot;

import android.os.Message;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.q.http.HttpResponse;
import za.velretro.com.q.http.HttpResponseHandler;

final class SearchHttpCallback extends HttpResponseHandler
{

	final HotspotSearchHandler searchHandler;
	/**
	 * Each path below fills in and sends this message at most once.
	 */
	Message message = Message.obtain();

	SearchHttpCallback(final HotspotSearchHandler hotspotsearchhandler)
	{
		super();
		searchHandler = hotspotsearchhandler;
	}

	@Override
	public final void onError(final HttpResponse connection)
	{
		AppLogger.i("OM.HotspotSearchHandler", "AsyncHttpHandler onError");
		searchHandler.internalHandler.sendEmptyMessage(HotspotEvent.HTTP_CALLBACK.ordinal());
		int statusCode = connection.getResponseCode();
		// A negative status code means no HTTP status was received, so the client's exception
		// message is logged instead.
		if (statusCode < 0)
		{
			AppLogger.e("OM.HotspotSearchHandler", (new StringBuilder()).append("socket exception: ")
					.append(searchHandler.httpClient.getExceptionMessage()).toString());
		}
		else
		{
			AppLogger.e("OM.HotspotSearchHandler", (new StringBuilder()).append("unexpected statusCode = ")
					.append(String.format("%d", new Object[] { Integer.valueOf(statusCode) })).toString());
		}

		if (searchHandler.getMessageObject() != null)
		{
			message.what = HotspotEvent.HTTP_FAILED.ordinal();
			message.arg1 = statusCode;
			AppLogger.d("OM.HotspotSearchHandler", (new StringBuilder()).append("send httpInterfaceCallback message to activity, messageType is: ")
					.append(message.what).toString());
			searchHandler.handler.sendMessage(message);
		}
		else
		{
			// Without an internet connection, the status code is replaced by 1000 before it
			// reaches the error dialog.
			if (!HotspotUtils.checkInternetConnection(searchHandler.context))
				statusCode = 1000;
			if (searchHandler.activityVisible)
			{
				message.what = HotspotEvent.NETWORK_ERROR_TYPE.ordinal();
				message.arg1 = statusCode;
				searchHandler.internalHandler.sendMessage(message);
				searchHandler.networkErrorPending = false;
			}
			else
			{
				// When the activity is not visible, only the pending flag is set; activityResumed
				// shows the dialog later.
				searchHandler.networkErrorPending = true;
			}
		}
	}

	@Override
	public final void onSuccess(final HttpResponse connection)
	{
		AppLogger.i("OM.HotspotSearchHandler", "AsyncHttpHandler onSuccess");
		int statusCode = connection.getResponseCode();
		switch (statusCode)
		{
		case 200:
			String response = connection.getResponseBody();
			if (response != null)
			{
				searchHandler.internalHandler.sendEmptyMessage(HotspotEvent.HTTP_CALLBACK.ordinal());
				// parseResponse runs before the message is filled, so getMessageType and
				// getMessageObject reflect the parsed response.
				searchHandler.parseResponse(response);
				message.what = searchHandler.getMessageType();
				message.obj = searchHandler.getMessageObject();
				AppLogger.d("OM.HotspotSearchHandler", (new StringBuilder()).append("send httpInterfaceCallback message to activity, messageType is: ")
						.append(message.what).toString());
				searchHandler.handler.sendMessage(message);
				break;
			}
			// A 200 without a body, like any other status, is only logged: the progress dialog
			// stays up and the caller gets no message.
			AppLogger.e("OM.HotspotSearchHandler", (new StringBuilder()).append("HTTP_OK but response is null!")
					.toString());
			break;
		default:
			AppLogger.e("OM.HotspotSearchHandler", (new StringBuilder()).append("statusCode = ").append(statusCode)
					.toString());
			break;
		}
	}
}
