/*
 * Shows the terms of use and the privacy policy in one WebView, with two buttons to switch between
 * them. Branded builds load local files reported by LegalInfoHelper and remove the button for a
 * document whose file is missing. Other builds show HTML strings from NotificationsManager, trying
 * the Partner scope first and then the iPass scope. The two file flags set in onCreate decide, on
 * each click, whether a file or a string is loaded.
 */
package za.velretro.com.Ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import za.velretro.com.R;
import za.velretro.com.Ui.notifications.KeyScope;
import za.velretro.com.Ui.notifications.NotificationsManager;
import za.velretro.com.Util.App;
import za.velretro.com.Util.LegalInfoHelper;
import za.velretro.com.Util.StringUtils;

public class LegalActivity extends BaseActivity implements View.OnClickListener
{
	WebView webView;
	Button privacyButton, termsButton;
	LinearLayout policyLayout;
	private static String termsText;
	private static String privacyText;
	/**
	 * Reads the Partner terms text and falls back to the iPass scope when it is null or empty. It
	 * also writes the static termsText field, so any value onCreate stored there is replaced.
	 */
	private static String getTermsText()
	{		
		termsText = NotificationsManager.getInstance().getResourceValue(KeyScope.Partner, "EULA.TermsOfUseText");
		if(StringUtils.isNullOrEmpty(termsText))
		{
			// Final fall back to the default string
			termsText = NotificationsManager.getInstance().getResourceValue(KeyScope.iPass, "EULA.TermsOfUseText");
		}
		return termsText;                
	}	

	
	/**
	 * These are set only for branded builds. In other builds they stay false, so onClick always
	 * takes the string branch.
	 */
	private boolean termsFilePresent = false;
	private boolean privacyFilePresent = false;
	private String currentFileName = null;
	LegalInfoHelper legalFiles = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.legal_activity);
		
		legalFiles = new LegalInfoHelper();
		policyLayout = (LinearLayout)findViewById(R.id.privacy_policy_layout);
		privacyButton = (Button)findViewById(R.id.btnPrivacy);
		termsButton = (Button)findViewById(R.id.btnTerms);
		webView = (WebView)findViewById(R.id.legal_webView);
		// With LOAD_NO_CACHE, each load reads the content again instead of taking it from the
		// WebView cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		currentFileName = getString(R.string.terms_of_use_file_name);
		
		privacyButton.setOnClickListener(this);
		termsButton.setOnClickListener(this);
		
		// A branded build with neither file present matches none of the three cases below, so
		// nothing is loaded.
		if(App.isBranded())
		{
			termsFilePresent = legalFiles.isTermsFilePresent();
			privacyFilePresent = legalFiles.isPrivacyFilePresent();
			
			// When only the terms file exists, the privacy button is removed. The terms button is
			// shown as selected (white background, black text) and disabled because there is
			// nothing to switch to.
			if (termsFilePresent && !privacyFilePresent)
			{
				policyLayout.removeView(privacyButton);
			    termsButton.setBackgroundColor(getResources().getColor(R.color.white));
				termsButton.setTextColor(getResources().getColor(R.color.black));
				termsButton.setEnabled(false);
				webView.loadUrl("file:///" + legalFiles.getTermsFilePath());
			}
			
			if (privacyFilePresent && !termsFilePresent)
			{
				policyLayout.removeView(termsButton);
				// With the terms button gone, the privacy button moves to the left of the row.
				privacyButton.setBackgroundColor(getResources().getColor(R.color.white));
				privacyButton.setTextColor(getResources().getColor(R.color.black));
				privacyButton.setEnabled(false);
				webView.loadUrl("file:///" + legalFiles.getPrivacyFilePath());
			}
			
			// When both files exist, both buttons stay and the terms are shown first.
			if (termsFilePresent && privacyFilePresent)
				webView.loadUrl("file:///" + legalFiles.getTermsFilePath());
		}
		else
		{
			// Only privacyText is used from these lookups. getTermsText below fetches the terms
			// text again.
			termsText = NotificationsManager.getInstance().getResourceValue(KeyScope.Partner,"EULA.TermsOfUseText");
			privacyText = NotificationsManager.getInstance().getResourceValue(KeyScope.Partner, "EULA.PrivacyPolicyText");
			if(StringUtils.isNullOrEmpty(termsText))
			{
				termsText = NotificationsManager.getInstance().getResourceValue(KeyScope.iPass, "EULA.TermsOfUseText");
			}
			
			if(StringUtils.isNullOrEmpty(privacyText))
			{
				privacyText = NotificationsManager.getInstance().getResourceValue(KeyScope.iPass, "EULA.PrivacyPolicyText");
			}
			
			webView.loadData(getTermsText(), "text/html", "UTF-8");
		}
	}

	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			// Each click styles the chosen button white on black and the other one transparent
			// with white text.
			case R.id.btnTerms:
				termsButton.setBackgroundColor(getResources().getColor(R.color.white));
				termsButton.setTextColor(getResources().getColor(R.color.black));
				
				// Load the Terms of Use into the web view.
				currentFileName = getString(R.string.terms_of_use_file_name);
				if(termsFilePresent)
				{
					webView.loadUrl("file:///" + legalFiles.getTermsFilePath());
				}
				else				
				{
					webView.loadData(getTermsText(), "text/html", "UTF-8");
				}
				
				privacyButton.setBackgroundColor(getResources().getColor(R.color.transparent));
				privacyButton.setTextColor(getResources().getColor(R.color.white));
				
				break;
			case R.id.btnPrivacy:
				privacyButton.setBackgroundColor(getResources().getColor(R.color.white));
				privacyButton.setTextColor(getResources().getColor(R.color.black));
				
				// Load the Privacy Policy into the web view.
				currentFileName = getString(R.string.privacy_policy_file_name);
				if (privacyFilePresent)
				{
					webView.loadUrl("file:///" + legalFiles.getPrivacyFilePath());
				}
				else				
				{
					// The privacy text is fetched again on every click, with the same
					// Partner-then-iPass fallback.
					privacyText = NotificationsManager.getInstance().getResourceValue(KeyScope.Partner, "EULA.PrivacyPolicyText");
					if(StringUtils.isNullOrEmpty(privacyText))
					{
						privacyText = NotificationsManager.getInstance().getResourceValue(KeyScope.iPass, "EULA.PrivacyPolicyText");
					}
					webView.loadData(privacyText, "text/html", "UTF-8");
				}
				
				termsButton.setBackgroundColor(getResources().getColor(R.color.transparent));
				termsButton.setTextColor(getResources().getColor(R.color.white));
				
				break;
			
			default:
				break;
		}
		
	}
}
