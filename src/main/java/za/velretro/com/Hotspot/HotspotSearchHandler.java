/*
 * Base for the hotspot HTTP searches. Subclasses supply the URL, message type, optional message
 * object, progress text and response parsing by overriding the hook methods. search() shows a
 * progress dialog, then either sends the HTTP request, whose outcome SearchHttpCallback reports to
 * the caller's handler, or, when useCache is set, posts the result message at once without any
 * request. Network errors that arrive while the activity is paused are held in the pending flags
 * and shown by activityResumed.
 */
package za.velretro.com.Hotspot;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import za.velretro.com.R;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.StoragePaths;
import za.velretro.com.http.HttpClient;
import za.velretro.com.q.http.ApacheRequestFactory;

public class HotspotSearchHandler
{

	protected Context context;
	protected HotspotJsonParser parser = null;
	protected HttpClient httpClient = null;
	protected boolean activityVisible = false;
	/**
	 * Set by the HTTP callback when a network error arrives while the activity is not visible;
	 * activityResumed then shows the network error dialog and clears the flag.
	 */
	protected boolean networkErrorPending = false;
	protected boolean noRecordPending = false;
	protected int lastErrorCode;
	protected String latitude = null;
	protected String longitude = null;
	protected String cityName = null;
	protected String stateName = null;
	protected String countryName = null;
	protected Handler handler = null;
	/**
	 * The no-argument Handler constructor binds to the looper of the thread that creates this
	 * object, so dialog dismissal and error dialogs run on that thread.
	 */
	protected Handler internalHandler = new SearchMessageHandler(this);
	protected ProgressDialog progressDialog;
	protected boolean showProgressDialog = true;
	protected boolean useCache = false;

	public HotspotSearchHandler(final Context context, final Handler handler)
	{
		this.context = context;
		parser = new HotspotJsonParser(context);
		this.handler = handler;
	}

	public void activityPaused()
	{
		activityVisible = false;
		if (progressDialog != null && progressDialog.isShowing())
		{
			AppLogger.d("OM.HotspotSearchHandler", "Dismissing the Search Progress Bar");
			progressDialog.dismiss();
		}
	}

	public void activityResumed()
	{
		activityVisible = true;
		if (networkErrorPending)
		{
			HotspotUtils.showNetworkErrorDialog(context, handler, lastErrorCode);
			networkErrorPending = false;
		}
		if (noRecordPending)
		{
			final String msg = context.getResources().getString(R.string.no_record);
			HotspotUtils.displayNoRecordDialog(context, handler, "", msg);
			noRecordPending = false;
		}
	}

	public void createHttpClient()
	{
		ApacheRequestFactory apacheRequestFactory = new ApacheRequestFactory();
		httpClient = apacheRequestFactory.getApacheInstance(StoragePaths.appTag);
		httpClient.setFollowHttpRedirects(true);
		httpClient.setLogUrl(false);
		httpClient.setLogResponseData(false);
	}

	protected Object getMessageObject()
	{
		// A non-null value here makes SearchHttpCallback.onError send HTTP_FAILED to the caller
		// instead of showing the network error dialog.
		return null;
	}

	protected int getMessageType()
	{
		return -1;
	}

	protected String getShowMessageString()
	{
		return "";
	}

	protected String getUrlString()
	{
		return "";
	}

	protected void parseResponse(final String response)
	{
	}

	public void search()
	{
		if (showProgressDialog)
		{
			showSearchingProgressDialog(getShowMessageString());
		}
		if (!useCache)
		{
			searchWithoutProgressDialog();
		}
		else
		{
			// With useCache, no request is made. The caller's handler receives the subclass's
			// message type and object immediately, as if a response had just been parsed.
			final Message message = Message.obtain();
			message.what = getMessageType();
			message.obj = getMessageObject();
			AppLogger.d("OM.HotspotSearchHandler", (new StringBuilder()).append("send httpInterfaceCallback message to activity, messageType is: ")
					.append(message.what).toString());
			handler.sendMessage(message);
		}
	}

	public void searchWithoutProgressDialog()
	{
		String encodedUrl = HotspotUrls.encodeUrl(getUrlString());// removing spaces
		// The callback holds this object, so the response reaches this object's hooks and
		// handlers.
		httpClient.sendHttpRequest(encodedUrl, 0, null, new SearchHttpCallback(this));

	}

	public void setEncodingType(final String type)
	{
		// Requires createHttpClient to have run first; otherwise httpClient is still null.
		httpClient.setEncodingType(type);
	}

	public void setShowProgressDialog(final boolean flag)
	{
		showProgressDialog = flag;
	}

	public void setUseCache(final boolean flag)
	{
		useCache = flag;
	}

	protected void showSearchingProgressDialog(final String msg)
	{
		AppLogger.d("OM.HotspotSearchHandler", "show HotspotSearchingProgressDialog");
		// The context is cast to Activity, so an Activity context is required; no dialog is shown
		// once the activity is finishing.
		if (!((Activity) context).isFinishing())
		{
			// The dialog is indeterminate and not cancelable, so the back key reaches
			// SearchKeyListener rather than closing the dialog itself.
			progressDialog = ProgressDialog.show(context, null, msg, true, false);
			progressDialog.setOnKeyListener(new SearchKeyListener(this));
		}
	}
}
