/*
 * WebView client for the browser activity: it loads links in the same view, records when each page
 * finishes, hides the progress view then, and logs load errors.
 */
package za.velretro.com.Ui;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import za.velretro.com.Util.AppLogger;

public final class PageWebViewClient extends WebViewClient {
	final BrowserActivity activity;
	
	public PageWebViewClient(BrowserActivity owner) {
		super();
		
		activity = owner;
	}
	
	@Override
	public final void onPageFinished(WebView webView, String url) {
		AppLogger.i("OM.iPassWebViewClient", "Finished loading page" + url);
		super.onPageFinished(webView, url);
		// Elapsed realtime is used, so this value compares only with other elapsedRealtime
		// readings.
		activity.pageLoadTime = SystemClock.elapsedRealtime();
		
		// A failure while hiding the progress view is logged, and the page still counts as loaded.
		try {
			if (activity.progressView.isShown()) {
				activity.progressView.setVisibility(View.GONE);
			}
		} 
		catch (Exception e) {
			AppLogger.e("OM.iPassWebViewClient", "Exeption: " + e.getMessage());
		}
	}
	
	@Override
	public final void onPageStarted(WebView webview, String url, Bitmap bitmap) {
		super.onPageStarted(webview, url, bitmap);
	}
	
	@Override
	public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
		super.onReceivedError(webView, errorCode, description, failingUrl);
		AppLogger.e("OM.iPassWebViewClient", "Error:" + errorCode + " " + description + "URL:" + failingUrl);
	}
	
	@Override
	public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
		// The link loads in this WebView rather than in an outside browser; the superclass result,
		// false by default, is returned.
		webView.loadUrl(url);
		return super.shouldOverrideUrlLoading(webView, url);
	}
}
