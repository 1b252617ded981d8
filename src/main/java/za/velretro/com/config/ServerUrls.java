/*
 * Resolves the app's server URLs from two bundled raw resources. The constructor has
 * UrlConfigParser read URL templates from profileconfig and ServerConfig read host names and
 * default ids from serverconfig. Template getters substitute the matching server value on every
 * call. The SQM URLs, profile id and company id are stored fields that stay null until their
 * setters run. Those setters take an explicit value, or fall back to the server config when given
 * the id placeholder or empty input.
 */
package za.velretro.com.config;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import za.velretro.com.R;
import za.velretro.com.Util.App;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.StringUtils;

/*
 Builds the server URLs by replacing the placeholders in the profile config URLs
 with the values read from the server config.
 */
final class ServerUrls {

    private ServerConfig serverConfig;
    private UrlConfigParser urlConfig;
    private String profileId;
    private String companyId;
    private String sqmClientUrl;
    private String sqmConnectionQualityUrl;
    private String sqmFalsePositiveUrl;
    
    
    private String tag;
    private String profileUrlPlaceholder;
    private String dataCollectorPlaceholder;
    private String activationServerPlaceholder;
    private String activationLogServerPlaceholder;
    private String gcmRegServerPlaceholder;
    private String profileIdPlaceholder;
    private String companyIdPlaceholder;
    
    public ServerUrls() {
    	tag = "OM.ProfileBuilder";
    	this.profileUrlPlaceholder = "@PROFILE_SERVER/";
        this.dataCollectorPlaceholder = "@DATA_COLLECTOR_SERVER/";
        this.activationServerPlaceholder = "@ACTIVATION_SERVER/";        
        this.activationLogServerPlaceholder = "@ACTIVATION_LOG_SERVER/";        
        this.gcmRegServerPlaceholder = "@GCM_REG_SERVER/";
        this.profileIdPlaceholder = "@SERVER_CONFIG_PROFILEID";
        this.companyIdPlaceholder = "@SERVER_CONFIG_COMPANYID";
        
    	urlConfig = new UrlConfigParser();
        serverConfig = new ServerConfig();
        InputStream inputStream = null;
        Context context = App.getContext();
        try {
            InputStream openRawResource = null;
            // Each resource is read in its own try block, so a failure in one still lets the other
            // load.
            try {                    
                openRawResource = context.getResources().openRawResource(R.raw.profileconfig);                                
                this.urlConfig.readXML(openRawResource);                 
            } catch (Exception ex) {
                AppLogger.error(this.tag, "Exception: ", ex.getMessage());
            } finally {
                this.closeStream(openRawResource);
            }
            try {                    
                inputStream = context.getResources().openRawResource(R.raw.serverconfig);                                
                this.serverConfig.readXML(inputStream);
            } catch (Exception ex2) {
                AppLogger.error(this.tag, "Exception: ", ex2.getMessage());
            } finally {
                this.closeStream(inputStream);
            } 
            
            // Building this log line calls replace on each template. That throws
            // NullPointerException when a template or server value is null, and the outer catch
            // keeps construction from failing in that case.
            AppLogger.verbose(this.tag, "ProfileFinderURL = " + getProfileFinderURL() +
                    " LoginURL = " + getLoginURL() +
                    " UpdateURL = " + getUpdateURL() +
                    " ActivationConfirmationURL = " + getActivationRecordPostURL() +
                    " SQMClientURL = " + buildSqmClientUrl() +
                    " ActivationServerURL = " + getActivationServerURL() +
                    " ProfileID = " + this.serverConfig.getDefaultProfileID() +
                    " CompanyID = " + this.serverConfig.getDefaultCompanyID());
        } catch (Exception ex) {
            ex.printStackTrace();
            AppLogger.error(this.tag, "Exception : " + ex.getMessage());
        }
    }

    /**
     * A failed close is logged and not rethrown.
     */
    private void closeStream(final InputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException ex) {
                AppLogger.error(this.tag, "IOException: ", ex.getMessage());
            }
        }
    }

    /**
     * Uses the profile server placeholder, like the login, update, finder and authorization URLs.
     */
    public final String getActivationRecordPostURL() {
        return this.urlConfig.getActivationRecordURL().replace(this.profileUrlPlaceholder, this.serverConfig.getProfileServer());
    }

    /**
     * Uses the activation server placeholder, like the dynamic-code and CFC registration-check
     * URLs.
     */
    public final String getActivationServerURL() {
        return this.urlConfig.getmActivationServerURL().replace(this.activationServerPlaceholder,
                this.serverConfig.getActivationServer());
    }

    public final String getAuthorizationURL() {
        return this.urlConfig.getUserAuthorizationURL().replace(this.profileUrlPlaceholder,
                this.serverConfig.getProfileServer());
    }

    /**
     * Passed straight through from the server config without substitution, as are the HSF hostname
     * and both RTN getters.
     */
    public final String getCdbUploadUrl() {
        return this.serverConfig.getCdbUploadUrl();
    }

    public final String getCfcRegistrationCheckURL() {
        return this.urlConfig.getCFCRegistrationChekURL().replace(this.activationServerPlaceholder,
                this.serverConfig.getActivationServer());
    }

    public final String getCompanyID() {
        return this.companyId;
    }

    public final String getDefaultHSFHostname() {
        return this.serverConfig.getDefaultHSFHostname();
    }

    public final String getDynamicCodeActivationURL() {
        return this.urlConfig.getDynamicCodeValidationURL().replace(this.activationServerPlaceholder,
                this.serverConfig.getActivationServer());
    }

    public final String getGcmAcknowledgmentPostURL() {
        return this.urlConfig.getGcmAcknowledgmentURL().replace(this.gcmRegServerPlaceholder,
                this.serverConfig.getGcmRegistrationServer());
    }

    public final String getGcmRegistrationPostURL() {
        return this.urlConfig.getGcmRegistrationURL().replace(this.gcmRegServerPlaceholder,
                this.serverConfig.getGcmRegistrationServer());
    }

    public final String getLoginURL() {
        return this.urlConfig.getLoginURL().replace(this.profileUrlPlaceholder, this.serverConfig.getProfileServer());
    }

    public final String getProfileFinderURL() {
        return this.urlConfig.getProfileFinderURL().replace(this.profileUrlPlaceholder,
                this.serverConfig.getProfileServer());
    }

    public final String getProfileID() {
        return this.profileId;
    }

    public final String getRtnDnsHostName() {
        return this.serverConfig.getRtnDnsHostname();
    }

    public final String getRtnKeyExchangeUrl() {
        return this.serverConfig.getRtnKeyExchangeUrl();
    }

    public final String getSQMClientURL() {
        return this.sqmClientUrl;
    }
    
    public final String getSQMConnectionQualityURL() {
        return this.sqmConnectionQualityUrl;
    }
    
    public final String getSQMFalsePositiveURL() {
        return this.sqmFalsePositiveUrl;
    }
    
    public final String getUpdateURL() {
        return this.urlConfig.getUpdateURL().replace(this.profileUrlPlaceholder, this.serverConfig.getProfileServer());
    }

    /**
     * Only the exact placeholder text is swapped for the server config's default company id. Any
     * other value, including null or an empty string, is stored as given.
     */
    public final void setCompanyId(final String s) {
        if (s != null && s.equals(this.companyIdPlaceholder)) {
            this.companyId = this.serverConfig.getDefaultCompanyID();
            return;
        }
        this.companyId = s;
    }

    public final void setProfileId(final String s) {
        if (s != null && s.equals(this.profileIdPlaceholder)) {
            this.profileId = this.serverConfig.getDefaultProfileID();
            return;
        }
        this.profileId = s;
    }

    public final void setSQMClientURL(final String s) {
        // Null or empty input falls back to the data collector template. Anything else is stored
        // exactly as given, without placeholder substitution.
        if (StringUtils.isNullOrEmpty(s)) {
            this.sqmClientUrl = this.buildSqmClientUrl();
        } else {
            this.sqmClientUrl = s;
        }
    }

    /**
     * Rebuilt on every call. The constructor's log line also uses it.
     */
    private String buildSqmClientUrl() {
        return this.urlConfig.getSQMClientURL().replace(this.dataCollectorPlaceholder, this.serverConfig.getDataCollector());
    }

    public final void setSQMConnectionQualityURL(final String s) {
        if (StringUtils.isNullOrEmpty(s)) {
        	this.sqmConnectionQualityUrl = this.urlConfig.getSQMConnectionQualityURL().replace(this.dataCollectorPlaceholder, this.serverConfig.getDataCollector());
        } else {
        	this.sqmConnectionQualityUrl = s;
        }
    }
    
    public final void setSQMFalsePositiveURL(final String s) {
        // A missing false-positive template leaves the URL null. Otherwise the data collector
        // server replaces its placeholder.
        if (StringUtils.isNullOrEmpty(s)) {
        	final String url = this.urlConfig.getSQMFalsePositiveURL();
        	this.sqmFalsePositiveUrl = (url != null) ? url.replace(this.dataCollectorPlaceholder, this.serverConfig.getDataCollector()) : null;
        } else {
        	this.sqmFalsePositiveUrl = s;
        }
    }
    
}
