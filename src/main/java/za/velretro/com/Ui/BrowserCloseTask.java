/*
 * Runnable that closes a browser activity: it detaches and destroys the help WebView, then sets
 * the given result code and finishes the activity.
 */
package za.velretro.com.Ui;

import android.view.ViewGroup;
import android.webkit.WebView;

import za.velretro.com.R;
import za.velretro.com.Util.AppLogger;

final class BrowserCloseTask implements Runnable {
	final BrowserActivity activity;
	final int resultCode;
	
	BrowserCloseTask(BrowserActivity owner, int rCode) {
		super();
		
		activity = owner;
		resultCode = rCode;
	}
	
	@Override
	public final void run() {
		try {
			WebView webView = (WebView) activity.findViewById(R.id.help_webview);
			
			if (webView != null) {
				ViewGroup parent = (ViewGroup) webView.getParent();
				
				// The WebView is destroyed only after it is removed from its parent; one with no
				// parent is left as is.
				if (parent != null) {
					parent.removeView(webView);
					webView.destroy();
				}
			}
			
			activity.setResult(resultCode);
			activity.finish();
		}
		catch (IllegalStateException e) {
			AppLogger.e("OM.BrowserActivity", "IllegalStateException:" + e.getMessage());
		}
		catch (Exception e) {
			AppLogger.e("OM.BrowserActivity", "Exception: " + e.getMessage());
		}
	}
}
