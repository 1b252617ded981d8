/*
 * Android Handler that routes messages to callbacks by their what value: 1 success, 2 error, 3
 * cancel, 4 retry and 5 start, with other values ignored. Subclasses must implement onSuccess and
 * onError; the other three do nothing by default.
 */
package za.velretro.com.q.http;

import android.os.Handler;
import android.os.Message;

public abstract class HttpResponseHandler extends Handler {
	protected ConfiguredHttpRequest owner;

	public HttpResponseHandler() {
	}

	@Override
	public void handleMessage(Message message) {
		// arg1 is the pending-request key; for what 1 to 3 the matching entry leaves the owner's
		// map before the callback, while retry and start keep it.
		int i = message.arg1;
		switch (message.what) {
		case 1:
			if (owner != null && owner.pendingRequests.containsKey(i)) {
				owner.pendingRequests.remove(Integer.valueOf(i));
			}
			onSuccess((HttpResponse) message.obj);
			break;

		case 2:
			if (owner != null && owner.pendingRequests.containsKey(i)) {
				owner.pendingRequests.remove(Integer.valueOf(i));
			}
			onError((HttpResponse) message.obj);
			break;

		case 3:
			if (owner != null && owner.pendingRequests.containsKey(i)) {
				owner.pendingRequests.remove(Integer.valueOf(i));
			}
			onCancel((HttpResponse) message.obj);
			break;

		case 4:
			onRetry((HttpResponse) message.obj);
			break;

		case 5:
			onStart((HttpResponse) message.obj);
			break;

		default:
			break;
		}
	}

	public abstract void onError(HttpResponse httpresponse);

	public abstract void onSuccess(HttpResponse httpresponse);

	public void onCancel(HttpResponse httpresponse) {
	}

	public void onRetry(HttpResponse httpresponse) {
	}

	public void onStart(HttpResponse httpresponse) {
	}

}
