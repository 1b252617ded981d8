/*
 * Holds the URL templates read from a ProfileConfig document, one per child element such as
 * LoginURL or SQMClientURL. processXml copies an element's text into the matching field at its end
 * tag. The getters return that text with its placeholders intact, for ServerUrls to resolve.
 * Fields for elements missing from the document stay null.
 */
package za.velretro.com.config;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import za.velretro.com.Util.AppLogger;

final class UrlConfigParser extends XmlConfigReader {
  private String profileFinderTag = "ProfileFinderURL";
  private String[] profileFinderPath;
  private String profileFinderUrl;

  private String loginTag = "LoginURL";
  private String[] loginPath;
  private String loginUrl;

  private String updateTag = "UpdateURL";
  private String[] updatePath;
  private String updateUrl;

  /**
   * The ActivationConfirmationURL element is stored as activationRecordUrl and returned by
   * getActivationRecordURL.
   */
  private String activationConfirmationTag = "ActivationConfirmationURL";
  private String[] activationConfirmationPath;
  private String activationRecordUrl;

  private String userAuthorizationTag = "UserAuthorizationURL";
  private String[] userAuthorizationPath;
  private String userAuthorizationUrl;

  private String sqmClientTag = "SQMClientURL";
  private String[] sqmClientPath;
  private String sqmClientUrl;

  private String sqmConnectionQualityTag = "SQMConnectionQualityURL";
  private String[] sqmConnectionQualityPath;
  private String sqmConnectionQualityUrl;

  private String sqmFalsePositiveTag = "SQMFalsePositiveURL";
  private String[] sqmFalsePositivePath;
  private String sqmFalsePositiveUrl;

  private String activationServerTag = "ActivationServerURL";
  private String[] activationServerPath;
  private String activationServerUrl;
  
  private String dynamicCodeValidationTag = "DynamicCodeValidationURL";
  private String[] dynamicCodeValidationPath;
  private String dynamicCodeValidationUrl;
  
  private String cfcRegistrationCheckTag = "CfcRegistrationCheckURL";
  private String[] cfcRegistrationCheckPath;
  private String cfcRegistrationCheckUrl;
  
  /**
   * PushRegistrationURL and PushAcknowledgmentURL text is stored in the gcm fields and returned by
   * the Gcm getters.
   */
  private String pushRegistrationTag = "PushRegistrationURL";
  private String[] pushRegistrationPath;
  private String gcmRegistrationUrl;
  
  private String pushAcknowledgmentTag = "PushAcknowledgmentURL";
  private String[] pushAcknowledgmentPath;
  private String gcmAcknowledgmentUrl;
  
  private String rootTag = "ProfileConfig";
  

  /**
   * Field initializers, including rootTag declared below the other tags, all run before the
   * constructor body. Every tag is therefore set when these paths are built, and each path is
   * ProfileConfig followed by one tag.
   */
  UrlConfigParser() {
    this.profileFinderPath = new String[] {this.rootTag, this.profileFinderTag};
    pushRegistrationPath = new String[]{this.rootTag, this.pushRegistrationTag};
    pushAcknowledgmentPath = new String[]{this.rootTag, this.pushAcknowledgmentTag};
    loginPath = new String[]{this.rootTag, this.loginTag};
    updatePath = new String[]{this.rootTag, this.updateTag};
    activationConfirmationPath = new String[]{this.rootTag, this.activationConfirmationTag};
    userAuthorizationPath = new String[]{this.rootTag, this.userAuthorizationTag};
    sqmClientPath = new String[]{this.rootTag, this.sqmClientTag};  
    activationServerPath = new String[]{this.rootTag, this.activationServerTag};    
    dynamicCodeValidationPath = new String[]{this.rootTag, this.dynamicCodeValidationTag};
    cfcRegistrationCheckPath = new String[]{this.rootTag, this.cfcRegistrationCheckTag};
    sqmConnectionQualityPath = new String[]{this.rootTag, this.sqmConnectionQualityTag};  
    sqmFalsePositivePath = new String[]{this.rootTag, this.sqmFalsePositiveTag};  
  }

  /**
   * Text of the ActivationConfirmationURL element, or null if it was absent.
   */
  public final String getActivationRecordURL() {
    return this.activationRecordUrl;
  }

  /**
   * Text of CfcRegistrationCheckURL, or null if absent. The getter name is spelled differently
   * from the element.
   */
  public final String getCFCRegistrationChekURL() {
    return this.cfcRegistrationCheckUrl;
  }

  public final String getDynamicCodeValidationURL() {
    return this.dynamicCodeValidationUrl;
  }

  public final String getGcmAcknowledgmentURL() {
    return this.gcmAcknowledgmentUrl;
  }

  public final String getGcmRegistrationURL() {
    return this.gcmRegistrationUrl;
  }

  public final String getLoginURL() {
    return this.loginUrl;
  }

  public final String getProfileFinderURL() {
    return this.profileFinderUrl;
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
    return this.updateUrl;
  }

  public final String getUserAuthorizationURL() {
    return this.userAuthorizationUrl;
  }
  
  /**
   * Text of ActivationServerURL, or null if absent.
   */
  public final String getmActivationServerURL() {
	    return this.activationServerUrl;
	  }
  
  @Override
  protected final boolean processXml(XmlPullParser parser) {
    // An XmlPullParserException raised while matching or reading text is logged and not rethrown.
    // The method returns true either way.
    try {
      switch (parser.getEventType()) {
        case XmlPullParser.END_TAG:
          // The first matching path wins and breaks out of the chain. A repeated element
          // overwrites the earlier value, so the last occurrence is kept.
          if (isCurrentPath(this.profileFinderPath)) {
            this.profileFinderUrl = getText();
            break;
          }
          if (isCurrentPath(this.loginPath)) {
            this.loginUrl = getText();
            break;
          }
          if (isCurrentPath(this.updatePath)) {
            this.updateUrl = getText();
            break;
          }
          if (isCurrentPath(this.activationConfirmationPath)) {
            this.activationRecordUrl = getText();
            break;
          }
          if (isCurrentPath(this.userAuthorizationPath)) {
            this.userAuthorizationUrl = getText();
            break;
          }
          if (isCurrentPath(this.sqmClientPath)) {
            this.sqmClientUrl = getText();
            break;
          }
          if (isCurrentPath(this.sqmConnectionQualityPath)) {
            this.sqmConnectionQualityUrl = getText();
            break;
          }
          if (isCurrentPath(this.sqmFalsePositivePath)) {
            this.sqmFalsePositiveUrl = getText();
            break;
          }
          if (isCurrentPath(this.activationServerPath)) {
            this.activationServerUrl = getText();
            break;
          }
          if (isCurrentPath(this.dynamicCodeValidationPath)) {
            this.dynamicCodeValidationUrl = getText();
            break;
          }
          if (isCurrentPath(this.cfcRegistrationCheckPath)) {
            this.cfcRegistrationCheckUrl = getText();
            break;
          }
          if (isCurrentPath(this.pushRegistrationPath)) {
            this.gcmRegistrationUrl = getText();
            break;
          }
          // The last branch has no break of its own and falls through to the shared one.
          if (isCurrentPath(this.pushAcknowledgmentPath)) {
            this.gcmAcknowledgmentUrl = getText();
          }
          break;
        default:
          break;
      }
    } catch (XmlPullParserException ex) {
      AppLogger.error("OM.ProfileConfig", "XmlPullParserException: ", ex.getMessage());
    }
    return true;
  }
}
