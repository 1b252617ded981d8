/*
 * Reads an XML configuration whose root element is Accuris and keeps the text of seven child
 * elements, which the getters return as read. processXml acts only on closing tags, when each
 * element's text is complete, and checks the current position with the inherited isCurrentPath.
 * Each getter returns null until its element has been read.
 */
package za.velretro.com.config;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import za.velretro.com.Util.StringUtils;

public final class AccurisConfigParser extends XmlConfigReader {

    //
    // XML Path constants
    //
    private static final String[] serviceNamePath;
    private static final String[] smsCodePath;
    private static final String[] smsCodePrefixPath;
    private static final String[] realmPath;
    private static final String[] hostPath;
    private static final String[] userAgentPath;
    private static final String[] productSiteUrlPath;

    static {
        // Every path is two levels deep: the Accuris root, then one child element name.
        final String ACCURIS = "Accuris";

        serviceNamePath = new String[] {ACCURIS, "ServiceName"};
        smsCodePath = new String[] {ACCURIS, "SmsCode"};
        smsCodePrefixPath = new String[] {ACCURIS, "SmsCodePrefix"};
        realmPath = new String[] {ACCURIS, "Realm"};
        hostPath = new String[] {ACCURIS, "Host"};
        userAgentPath = new String[] {ACCURIS, "UserAgent"};
        productSiteUrlPath = new String[] {ACCURIS, "ProductSiteURL"};
    }

    //
    // Field data collected from XML
    //
    private String serviceName;
    private String smsCode;
    private String smsCodePrefix;
    private String realm;
    private String host;
    private String userAgent;
    private String productUrl;

    public String getHost() {
        return host;
    }

    public String getProductUrl() {
        return productUrl;
    }

    public String getRealm() {
        return realm;
    }

    public String getServiceName() {
        return serviceName;
    }

    /**
     * The prefix is prepended only when it is non-null and non-empty. For example, prefix "AB" and
     * code "12" give "AB12", while an empty prefix returns the code unchanged.
     */
    public String getSmsCode() {
        String ret = smsCode;

        if (!StringUtils.isNullOrEmpty(smsCodePrefix)) {
            StringBuilder sb = new StringBuilder(smsCodePrefix);
            sb.append(smsCode);

            ret = sb.toString();
        }

        return ret;
    }

    public String getUserAgent() {
        return userAgent;
    }

    @Override
    final boolean processXml(final XmlPullParser xpp) throws XmlPullParserException {
        switch (xpp.getEventType()) {
            case XmlPullParser.END_TAG:
                // This check sits outside the else-if chain. A ServiceName tag matches none of the
                // branches below, so it is stored exactly once.
                if (isCurrentPath(serviceNamePath)) {
                    serviceName = getText();
                }
                // At most one of these paths can match a closing tag, so the chain stops at the
                // first hit and unknown tags are ignored.
                if (isCurrentPath(smsCodePrefixPath)) {
                    smsCodePrefix = getText();
                } else if (isCurrentPath(smsCodePath)) {
                     smsCode = getText();
                } else if (isCurrentPath(realmPath)) {
                     realm = getText();
                } else if (isCurrentPath(hostPath)) {
                     host = getText();
                } else if (isCurrentPath(userAgentPath)) {
                     userAgent = getText();
                } else if (isCurrentPath(productSiteUrlPath)) {
                     productUrl = getText();
                }

                break;
        }

        // Every event yields true, including the ones not handled here.
        return true;
    }
}
