/*
 * Builds an identity string by expanding %-specifiers in a configurable format, using values set
 * through its setters. naiString wraps the format as "%p" + format + "%s", so the provider prefix
 * leads every result and the provider suffix ends it. Whether the domain is written depends on
 * CredentialHelper's domain setting, not on whether the domain field was set.
 */
package za.velretro.com.Util;

public final class NaiStringBuilder {
  private final static String tag = "OM.NaiString";
  private final String        separator;
  private String              providerPrefix = "";
  private String              uniqueSid      = "";
  private String              customerPrefix = "";
  private String              userName       = "";
  private String              domain         = "";
  private String              providerSuffix = "";
  private String              authFormat     = "";
  private boolean             usidEnabled    = false;

  public NaiStringBuilder() {
    separator = "@";
  }

  public final String naiString() {
    final StringBuffer output = new StringBuffer();
    final boolean emptyDomain =  CredentialHelper.isDomainConfigured(App.getContext()) ? false : true ;
    final String m_authFormat = "%p" + authFormat + "%s";// add %p and %s
    boolean convSpecFlag = false;

    AppLogger.i(tag, "authFormat: " + m_authFormat);
    for (int i = 0; i < m_authFormat.length(); i++) {
      final char c = m_authFormat.charAt(i);
      // A first % only sets the flag and skips the reset at the loop's end through continue. A
      // second % in a row writes a literal %, so "%%" yields "%".
      if (c == NaiStringBuilder.CONVERSION_SPECIFIER) {
        if (convSpecFlag) {
          output.append(c);
        } else {
          convSpecFlag = true;
          continue;
        }
      } else {
        // After a %, a letter other than p, a, u, d or s writes nothing, so unknown specifiers are
        // dropped.
        if (convSpecFlag) {
          if (c == 'p') {
            output.append(providerPrefix);
            // The unique SID and a "/" follow the prefix only when the SID is enabled and
            // non-empty.
            if (usidEnabled) {
              if ((uniqueSid.length()) > 0) {
                output.append(uniqueSid);
                output.append('/');
              }
            }
          } else if (c == 'a') {
            output.append(customerPrefix);
          } else if (c == 'u') {
            output.append(userName);
          } else if (c == 'd') {
            if (!emptyDomain) {
            	output.append(domain);
            }
            else {
            	try {
            		//If the user hasnt provided the domain, remove the "@" after user
            		if(output.toString().trim().endsWith("@"))
            			 output.deleteCharAt(output.length() -1);
            	} catch (StringIndexOutOfBoundsException ex) {
            		AppLogger.e(tag, "Exception: " + ex.getMessage());
            	}
            }
          } else if (c == 's') {
            output.append(providerSuffix);
          }
        } else {
          output.append(c);
        }
      }
      // Every path that reaches this line ends a sequence, so it always resets the flag to false.
      convSpecFlag = (c == NaiStringBuilder.CONVERSION_SPECIFIER && convSpecFlag == false);
    }
    AppLogger.i(tag, "output: " + output.toString());
    return (output.toString());
  }

  public void setAuthFormat(final String propAuthFormat) {
    authFormat = propAuthFormat;
  }

  public void setCustomerPrefix(final String propProvPrefix) {
    customerPrefix = propProvPrefix;
  }

  public void setDomain(final String propDomain) {
    domain = propDomain;
  }

  public void setProviderPrefix(final String propProvPrefix) {
    providerPrefix = propProvPrefix;
  }

  public void setProviderSuffix(final String propProvSuffix) {
    providerSuffix = propProvSuffix;
  }

  public void setUniqueSID(final String propUsid) {
    uniqueSid = propUsid;
  }

  public void setUserName(final String propUserName) {
    userName = propUserName;
  }

  public void setUsidEnabled(final boolean propUsidEnabled) {
    usidEnabled = propUsidEnabled;
  }

  @Override
  public String toString() {
    return ("authFormat= " + authFormat + " provPrefix=" + providerPrefix + " usid=" + uniqueSid
        + " custPrefix=" + customerPrefix + " user=" + userName + " domain=" + domain + " provSuffix=" + providerSuffix);
  }

  /*
   * static finals
   */
  private static final char CONVERSION_SPECIFIER = '%';
}
