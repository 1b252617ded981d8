/*
 * Decides whether a usable set of login details exists, either from the stored settings or from a
 * Credentials object, and builds the formatted login identifier from the stored settings. Both
 * checks share credentialsPresent, which reads the account configuration to decide whether a
 * domain typed inside the user name counts.
 */
package za.velretro.com.Util;

import android.content.Context;

import za.velretro.com.config.AccountConfigParser;
import za.velretro.com.config.ConfigManager;
import za.velretro.com.config.SettingsManager;
import za.velretro.com.conn.Credentials;

public final class CredentialHelper 
{
    private static boolean credentialsPresent(final String userName, final String password, final String customerDomain, final String customerPrefix) 
    {
    	final AccountConfigParser accountConfig = ConfigManager.getInstance(App.getContext()).getAccounts();
    	 
    	boolean userNamePresent = false;
        boolean passwordPresent = false;
        boolean customerDomainPresent = false;
        boolean customerPrefixPresent = false;

        userNamePresent = !StringUtils.isNullOrEmpty(userName);

        passwordPresent = !StringUtils.isNullOrEmpty(password);

        if (!StringUtils.isNullOrEmpty(customerDomain))
            customerDomainPresent = true;
        if (!StringUtils.isNullOrEmpty(customerPrefix))
            customerPrefixPresent = true;

        boolean domainPresent = false;
        if (userNamePresent && !accountConfig.isDomainConfigured())
            domainPresent = isDomainPresent(userName);

        return ((!StringUtils.isNullOrEmpty(userName)) && (userNamePresent && passwordPresent &&
            (domainPresent || customerDomainPresent || customerPrefixPresent)));
    }
    
    public static boolean areCredentialsSet(final Context context) 
    {
    	final SettingsManager settingsManager = SettingsManager.getInstance(context);
    	
    	return credentialsPresent(	settingsManager.getUserName(), settingsManager.getPassword(),
				settingsManager.getDomain(), settingsManager.getPrefix());
    }
    
    public static boolean areCredentialsSet(Credentials creds) 
    {
    	// A null Credentials counts as not set instead of throwing.
    	if(creds == null) return false;
    	
    	return credentialsPresent(creds.getUsername(), creds.getPassword(), 
    			creds.getDomain(), creds.getCustomerPrefix());
    }
    
    public static String getFormattedNai(final Context context) 
    {
    	String formattedNai = "";
    		
    	final SettingsManager settingsManager = SettingsManager.getInstance(context);
    	final AccountConfigParser accountConfig = ConfigManager.getInstance(context).getAccounts();
  
    	String userName = "";
    	
    	NaiStringBuilder naiBuilder = new NaiStringBuilder();
    		
    	naiBuilder.setAuthFormat(accountConfig.getAuthFormat());
    	
    	final String customerPrefix = settingsManager.getPrefix();
    	
    	if (!StringUtils.isNullOrEmpty(customerPrefix))
            naiBuilder.setCustomerPrefix(settingsManager.getPrefix());
    	
    	userName = settingsManager.getUserName();
    	
    	if (!StringUtils.isNullOrEmpty(userName)) 
            naiBuilder.setUserName(settingsManager.getUserName());
    		
    	final String domain = settingsManager.getDomain();

    	if (!StringUtils.isNullOrEmpty(domain)) 
            naiBuilder.setDomain(settingsManager.getDomain());
    	
    	// Without a user name the result stays empty, even if a prefix or domain is set.
    	if (!StringUtils.isNullOrEmpty(userName)) 
            formattedNai = naiBuilder.naiString();
    
    	// Removes a single trailing @ from the builder's output, so "bob@" becomes "bob".
    	if(formattedNai.endsWith("@"))
    	{
    		StringBuffer temp = new StringBuffer(formattedNai);
    		temp.deleteCharAt(temp.length()-1);
    		formattedNai = temp.toString();
    	}

    	return formattedNai;
    }
    
    public static boolean isDomainConfigured(final Context context) 
    {
    	return ConfigManager.getInstance(context).getAccounts().isDomainConfigured();
    }
    
    public static boolean isDomainPresent(final String userName) 
    {
    	final String[] domainArray = userName.split("@");
		
    	return (domainArray != null) && (domainArray.length > 1) && (domainArray[1].length() > 0);
    }

}
