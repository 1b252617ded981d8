/*
 * After each page load, hides the browser's progress bar and runs script that passes the page's
 * activationData and decryptKey field values to the HTMLOUT bridge. On pages missing either
 * element, getElementById returns null, so the script throws before the bridge is called.
 */
package za.velretro.com.Ui;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cytaren.proguard.NonObfuscateable;

import za.velretro.com.Util.AppLogger;

public class ActivationWebViewClient extends WebViewClient implements NonObfuscateable {
	final ActivationBrowser browser;

	public ActivationWebViewClient(ActivationBrowser browser) {
		super();
		this.browser = browser;
	}
	
	@Override
	public void onPageFinished(WebView view, String url)
	{ 
		super.onPageFinished(view, url);
		AppLogger.i(ActivationBrowser.TAG, "ActivationWebView: Enter onPageFinished");
		if (browser.progressBar.isShown())
		{
			browser.progressBar.setVisibility(View.GONE);
		}
		AppLogger.i(ActivationBrowser.TAG, "ActivationWebView: calling loadUrl");

		browser.webView.loadUrl("javascript:window.HTMLOUT.processHTML(document.getElementById('activationData').value,"
		        + "document.getElementById('decryptKey').value);");
		AppLogger.i(ActivationBrowser.TAG, "ActivationWebView: Finished loadUrl. Exit onPageFinished");
	}
}
