/*
 * Bridge object that the activation page calls as HTMLOUT. processHTML decrypts the returned key
 * with the device private key, uses the result to AES-decrypt the activation data, loads that into
 * ProvisionManager, and updates the browser's dialogs and waitingForProvision flag from the status
 * it gets back.
 */
package za.velretro.com.Ui;

import android.webkit.JavascriptInterface;

import com.cytaren.proguard.NonObfuscateable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import za.velretro.com.Update.ProvisionManager;
import za.velretro.com.Update.ProvisionStatus;
import za.velretro.com.Util.App;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.CryptoUtils;

public class ActivationJavaScriptInterface implements NonObfuscateable {
	final ActivationBrowser browser;

	public ActivationJavaScriptInterface(ActivationBrowser browser) {
		super();
		this.browser = browser;
	}

	private void close(InputStream inStream)
	{
		if (inStream != null)
		{
			try 
			{
				inStream.close();
			} 
			catch (IOException e1) 
			{
				AppLogger.e(ActivationBrowser.TAG, "IOException: ", e1.getMessage());
			}
		}
	}

	@JavascriptInterface
	public void processHTML(String encryptedData, String encryptedKey)
	{
		AppLogger.i(ActivationBrowser.TAG, "processHTML: Processing HTML");
		// saveSuccess is set on every branch that gets a status, so the final install error
		// appears only for null decrypted data or an exception.
		boolean saveSuccess = false;
		InputStream inStream = null;
		AppLogger.i(ActivationBrowser.TAG, "response = " + encryptedData + ", decryptKey = " + encryptedKey);    
		try 
		{
			String activationData = CryptoUtils.decryptDataUsingAES(
					CryptoUtils.decryptAESKey(encryptedKey, CryptoUtils.getPrivateKey()), encryptedData);
			if (activationData != null)
			{
				AppLogger.v(ActivationBrowser.TAG, "activationData received");
				inStream = new ByteArrayInputStream(activationData.getBytes());
				ProvisionStatus status = ProvisionManager.getInstance(App.getContext()).loadActivationData(inStream);
				AppLogger.i(ActivationBrowser.TAG, "ProvisionStatus=", status);
				if (status == ProvisionStatus.STATUS_PROVISION_IN_PROGRESS ||
						status == ProvisionStatus.STATUS_BUSY)
				{
					// For in-progress or busy statuses the flag makes ActivationBrowser.onResume
					// keep polling until provisioning ends.
					browser.waitingForProvision = true;
					browser.provisionScreen.showLoadingProgress();
					saveSuccess = true;
				}
				else if (status == ProvisionStatus.STATUS_INTERNAL_ERROR)
				{
					browser.provisionScreen.showInstallError();
					// Marked as handled so the install error dialog is not shown a second time
					// below.
					saveSuccess = true;
				}
				else
				{
					// Apart from STATUS_NOT_POSSIBLE, which shows the no connection message,
					// remaining statuses show nothing further.
					if (status == ProvisionStatus.STATUS_NOT_POSSIBLE)
					{
						browser.provisionScreen.showNoConnectionMessage(false);
					}
					saveSuccess = true;
				}
			}
			else
			{
				AppLogger.e(ActivationBrowser.TAG, "invalid data format");
			}
		}
		catch(Exception ex) 
		{
			AppLogger.i(ActivationBrowser.TAG, "Exception: " + ex.getMessage());
		}
		finally 
		{
			// The stream is closed whether loading succeeded or threw.
			close(inStream);
		}

		if (!saveSuccess)
		{
			AppLogger.e(ActivationBrowser.TAG, "failed to update");
			browser.provisionScreen.showInstallError();
		}
		AppLogger.i(ActivationBrowser.TAG, "processHTML: Processing HTML Done", saveSuccess);
	}
}
