/*
 * Parses a network directory XML document and writes one row per WifiEntryPoint into a RecordStore
 * inside a single transaction. Each AuthProcedure is folded into an EapConfig keyed by its Name.
 * When an entry point closes, its AuthenticationMethod is looked up in that map to fill in
 * protocol, tunnel identities and, when validation is on, the CA certificate loaded from the
 * certificate directory. Per-entry state is collected in fields as tags close, so
 * setCertificatePath, setDirectoryId and setForcedAutoConnect must be called before readXML for
 * their values to reach the stored rows.
 */
package za.velretro.com.config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import lombok.SneakyThrows;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import za.velretro.com.blacklist.RecordStore;
import za.velretro.com.cert.CertManager;
import za.velretro.com.cert.Certificate;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.StringUtils;

public final class DirectoryParser extends XmlConfigReader {

    /**
     * Returns the input without its leading run of commas, so ",a,b" becomes "a,b". An empty or
     * all-comma string gives "", and commas after the first other character are kept.
     */
    private static String stripLeadingCommas(String in) {
        StringBuilder ret = new StringBuilder(in);

        int pos = 0;

        while (pos < ret.length()) {
            if (ret.charAt(pos) != ',') {
                break;
            }
            ++pos;
        }

        return ret.substring(pos, ret.length());
    }

    //
    // Mandatory ACCESS attributes
    //
    /**
     * Value of the attribute <code>Name</code> of the currently visited
     * 'AuthProcedure' tag.
     */
    private String authProcedureName;
    /**
     * Value of the attribute <code>ValidateCertificate</code> of the currently
     * visited 'ServerCertificate' tag.
     */
    private String validateCertificateFlag;
    /**
     * String contining the protocol field of an 'AuthProcedure' entry
     */
    private String protocol;
    /**
     * String hosting the identity format of the inner tunnel
     */
    private String innerIdentity;
    /**
     * String hosting the identity format of the outer tunnel
     */
    private String outerIdentity;
    /**
     * Name of the trusted CA certificate of an 'AuthProcedure' entry
     */
    private String certificate;

    /**
     * Set from the Account element and compared with "InternetAccount" when an AuthProcedure
     * closes. It is not reset when a new procedure opens, so a procedure without its own Account
     * sees the value last read.
     */
    private String credentialSource;

    private final String directoryTag = "NetworkDirectory";
    private final String entryPointTag = "WifiEntryPoint";
    private final String securityTag = "Security";
    private final String keyValueTag = "KeyValue";
    private final String prefixTag = "Prefix";
    private final String suffixTag = "Suffix";
    private final String authMethodTag = "AuthenticationMethod";
    private final String localContentUrlTag = "LocalContentURL";
    private final String postConnectUrlTag = "PostConnectURL";
    private final String useGatewayUrlTag = "UseGatewayReturnedURL";
    private final String authProcedureListTag = "AuthProcedureList";
    private final String authProcedureTag = "AuthProcedure";
    private final String nameTag = "Name";
    private final String protocolTag = "Protocol";
    private final String authModeTag = "AuthMode";
    private final String userTag = "User";
    private final String credentialSourceTag = "CredentialSource";
    private final String accountTag = "Account";
    private final String outerTunnelTag = "OuterTunnel";
    private final String innerTunnelTag = "InnerTunnel";
    private final String definedCredentialSourceTag = "DefinedCredentialSource";
    private final String formatTag = "Format";
    private final String serverCertificateTag = "ServerCertificate";
    private final String validateCertificateTag = "ValidateCertificate";
    private final String trustedCaListTag = "TrustedCAList";
    private final String trueValue = "true";
    private final String caTag = "CA";
    private final String inprTag = "INPR";
    private final String supportedPrefixListTag = "SupportedPrefixList";
    private final String supportedPrefixTag = "SupportedPrefix";
    private final String supportedSuffixListTag = "SupportedSuffixList";
    private final String supportedSuffixTag = "SupportedSuffix";
    private final String commonRateSelectorTag = "CommonRateSelector";
    /**
     * Entry paths start at NetworkDirectory/WifiEntryPoint; procedure paths start at
     * NetworkDirectory/AuthProcedureList/AuthProcedure.
     */
    private final String[] entryPath = {directoryTag, entryPointTag};
    private final String[] entrySecurityPath = {directoryTag, entryPointTag, securityTag};
    private final String[] entryAuthMethodPath = {directoryTag, entryPointTag, authMethodTag};
    private final String[] prefixPath = {directoryTag, entryPointTag, prefixTag};
    private final String[] suffixPath = {directoryTag, entryPointTag, suffixTag};
    private final String[] keyValuePath = {directoryTag, entryPointTag, keyValueTag};
    private final String[] inprPath = {directoryTag, entryPointTag, inprTag};
    private final String[] gatewayUrlPath = {directoryTag, entryPointTag, postConnectUrlTag, useGatewayUrlTag};
    private final String[] localContentUrlPath = {directoryTag, entryPointTag, postConnectUrlTag, localContentUrlTag};
    private final String[] authProcedurePath = {directoryTag, authProcedureListTag, authProcedureTag};
    /**
     * The null slot is the level whose tag name is recorded as the protocol, so the paths below
     * cover whatever protocol element appears under Protocol.
     */
    private final String[] protocolPath = {directoryTag, authProcedureListTag, authProcedureTag, protocolTag, null};
    private final String[] credentialPath = {directoryTag, authProcedureListTag, authProcedureTag, protocolTag, null, authModeTag, userTag, credentialSourceTag, accountTag};
    private final String[] outerTunnelPath = {directoryTag, authProcedureListTag, authProcedureTag, protocolTag, null, authModeTag, userTag, outerTunnelTag, definedCredentialSourceTag, formatTag};
    private final String[] innerTunnelPath = {directoryTag, authProcedureListTag, authProcedureTag, protocolTag, null, authModeTag, userTag, innerTunnelTag, definedCredentialSourceTag, formatTag};
    private final String[] serverCertPath = {directoryTag, authProcedureListTag, authProcedureTag, protocolTag, null, serverCertificateTag};
    private final String[] trustedCaPath = {directoryTag, authProcedureListTag, authProcedureTag, protocolTag, null, serverCertificateTag, trustedCaListTag, caTag};
    private final String[] supportedPrefixPath = {directoryTag, entryPointTag, supportedPrefixListTag, supportedPrefixTag};
    private final String[] supportedSuffixPath = {directoryTag, entryPointTag, supportedSuffixListTag, supportedSuffixTag};
    private final String[] rateSelectorPath = {directoryTag, entryPointTag, commonRateSelectorTag};
    private String ssid = null;
    private String prefix = null;
    private String suffix = null;
    private String securityMode = null;
    private String authMethod = null;
    private String gatewayReturnedUrl = null;
    private String localContentUrl = null;
    private String inpr = null;
    private String keyValue = null;
    /**
     * Raised once per readXML call and passed as the first value of every inserted record.
     */
    private int readCount = 0;
    /**
     * Counts the records inserted during the current read, for the log line at the end of readXML.
     */
    private int recordCount = 0;
    private String directoryId = null;
    /**
     * Stored as "Yes" or "No" text with every record; setForcedAutoConnect switches it.
     */
    private String forcedAutoConnect = "No";  // forced autoconnect disabled by defualt
    private String certificatePath = null;
    /**
     * Maps each AuthProcedure Name to its EapConfig. It is never cleared, so procedures from
     * earlier reads stay available to later entries, and a repeated name replaces the earlier
     * config.
     */
    private HashMap<String, EapConfig> eapConfigsByName = new HashMap<String, EapConfig>();
    /**
     * These accumulate as ",a,b" while SupportedPrefix and SupportedSuffix tags close, and lose
     * the leading comma when the entry point ends.
     */
    private String supportedPrefixes = "";
    private String supportedSuffixes = "";
    private String commonRateSelector = null;
    private RecordStore store;

    /**
     * Constructor
     *
     * @param singleRecordStore record store receiving the parsed records
     */
    public DirectoryParser(RecordStore singleRecordStore) {
        store = singleRecordStore;
    }

    @Override
    final boolean processXml(XmlPullParser xpp) throws IOException, XmlPullParserException {
        boolean ret = true;
        switch (xpp.getEventType()) {
            case XmlPullParser.START_TAG:
                // The entry point is matched by tag name alone, not by full path. Opening one
                // clears every per-entry field, so nothing carries over from the previous entry.
                if (xpp.getName().equals(entryPointTag)) {
                    prefix = null;
                    suffix = null;
                    securityMode = null;
                    authMethod = null;
                    keyValue = null;
                    protocol = null;
                    innerIdentity = null;
                    outerIdentity = null;
                    certificate = null;
                    gatewayReturnedUrl = null;
                    localContentUrl = null;
                    inpr = null;
                    supportedPrefixes = "";
                    supportedSuffixes = "";
                    // An entry without a CommonRateSelector is stored with "*".
                    commonRateSelector = "*";
                    if (xpp.getAttributeCount() >= 0) {
                        ssid = xpp.getAttributeValue(null, "ssid");
                    }
                } else if (isCurrentPath(authProcedurePath)) {
                    // Opening a procedure clears the validation flag, certificate and identity
                    // fields, so one procedure does not inherit another's values; protocol keeps
                    // its last value.
                    authProcedureName = xpp.getAttributeValue(null, "Name");
                    validateCertificateFlag = null;
                    certificate = null;
                    innerIdentity = null;
                    outerIdentity = null;
                } else if (isCurrentPath(serverCertPath)) {
                    // The flag is read as an attribute on the opening tag, not from element text.
                    validateCertificateFlag = xpp.getAttributeValue(null, "ValidateCertificate");
                }
                break;
            case XmlPullParser.END_TAG:
                if (xpp.getName() != null) {
                    // Only procedures whose Account text equals "InternetAccount" become EapConfig
                    // entries. Any other procedure falls through the chain without matching and is
                    // dropped.
                    if (isCurrentPath(authProcedurePath) && credentialSource != null && credentialSource.equals("InternetAccount")) {
                        boolean sevrerCertValidationFlag = false;
                        // Validation is on only for a case-insensitive "true"; a missing attribute
                        // or any other text leaves it off.
                        if (validateCertificateFlag != null && validateCertificateFlag.equalsIgnoreCase(trueValue)) {
                            sevrerCertValidationFlag = true;
                        }
                        EapConfig eapConfig = new EapConfig(protocol, innerIdentity, outerIdentity, certificate);
                        eapConfig.setValidateServerCertificate(sevrerCertValidationFlag);
                        eapConfigsByName.put(authProcedureName, eapConfig);
                    } else if (isCurrentPath(outerTunnelPath)) {
                        // Tunnel formats and the CA name arrive as element text before the
                        // enclosing AuthProcedure closes, which is when they are gathered into the
                        // EapConfig.
                        outerIdentity = getText();
                    } else if (isCurrentPath(innerTunnelPath)) {
                        innerIdentity = getText();
                    } else if (isCurrentPath(trustedCaPath)) {
                        certificate = getText();
                    } else if (isCurrentPath(credentialPath)) {
                        credentialSource = getText();
                    } else if (isCurrentPath(protocolPath)) {
                        // The protocol is the element's own tag name, not its text.
                        protocol = xpp.getName();
                    } else if (isCurrentPath(prefixPath)) {
                        prefix = getText();
                    } else if (isCurrentPath(suffixPath)) {
                        suffix = getText();
                    } else if (isCurrentPath(keyValuePath)) {
                        keyValue = getText();
                    } else if (isCurrentPath(entrySecurityPath)) {
                        securityMode = getText();
                    } else if (isCurrentPath(entryAuthMethodPath)) {
                        authMethod = getText();
                    } else if (isCurrentPath(localContentUrlPath)) {
                        localContentUrl = this.getText();
                    } else if (isCurrentPath(gatewayUrlPath)) {
                        gatewayReturnedUrl = this.getText();
                    } else if (isCurrentPath(inprPath)) {
                        inpr = this.getText();
                    } else if (isCurrentPath(supportedPrefixPath)) {
                        // Each item adds a comma and its text, so items "a" then "b" build ",a,b"
                        // from the empty start.
                        supportedPrefixes = supportedPrefixes + "," + this.getText();
                    } else if (isCurrentPath(supportedSuffixPath)) {
                        supportedSuffixes = supportedSuffixes + "," + this.getText();
                    } else if (isCurrentPath(rateSelectorPath)) {
                        commonRateSelector = this.getText();
                    } else if (isCurrentPath(entryPath)) {
                        // we are at the end of an entry point record and it is time to
                        // insert it into the record store.
                        String strCert = "";
                        // authMethod holds the entry's AuthenticationMethod text, which is used as
                        // the procedure Name to look up. With no match, the entry keeps the values
                        // it read itself and an empty certificate.
                        EapConfig tmpEapConfig = (EapConfig) eapConfigsByName.get(authMethod);
                        if (tmpEapConfig != null) {
                            // On a match, every EAP field of the entry is replaced by the
                            // procedure's values, including authMethod itself.
                            authMethod = tmpEapConfig.getAuthenticationMethod();
                            protocol = tmpEapConfig.getProtocol();
                            innerIdentity = tmpEapConfig.getInnerIdentity();
                            outerIdentity = tmpEapConfig.getOuterIdentity();
                            certificate = tmpEapConfig.getCertificate();
                            if ((tmpEapConfig.getIsValidateServerCertificate() == true)) {
                                // A certificate is loaded only when validation is on and a CA name
                                // is given; otherwise strCert stays empty.
                                if (!StringUtils.isNullOrEmpty(certificate)) {
                                    Certificate cert = null;
                                    boolean errorFlag = false;
                                    try {
                                        // The file is the certificate directory joined to the CA
                                        // name with a slash, so directory d and name c give d/c.
                                        cert = CertManager.getKey(new File(certificatePath + "/" + certificate));
                                    } catch (IOException ex) {
                                        AppLogger.i("OM.DirectoryParser", "IOException found: " + ex.getMessage());
                                        errorFlag = true;
                                        // Validation is required, so an unreadable certificate
                                        // aborts the read like a missing one.
                                        throw ex;
                                    }
                                    if (!errorFlag) {
                                        // A missing certificate aborts the whole read. readXML
                                        // rethrows it after rolling back the transaction.
                                        if (cert == null) {
                                            String msg = "certificate " + certificate + " not found";
                                            throw new IOException(msg);
                                        } else {
                                            // The record stores the certificate in its canonical
                                            // text form rather than as a file name.
                                            strCert = cert.toCanonicalString();
                                        }
                                    }
                                }
                            }
                        }

                        // Strip away leading commas we have created during the parsing of the
                        // supported prefix list
                        supportedPrefixes = stripLeadingCommas(supportedPrefixes);
                        // Strip away leading commas we have created during the parsing of the
                        // supported suffix list
                        supportedSuffixes = stripLeadingCommas(supportedSuffixes);

                        // Store full config record
                        store.insert(readCount, ssid, prefix, suffix, authMethod, securityMode,
                                keyValue, directoryId, protocol, innerIdentity, outerIdentity,
                                strCert, forcedAutoConnect, gatewayReturnedUrl, localContentUrl,
                                inpr, supportedPrefixes, supportedSuffixes, commonRateSelector);
                        // Counted only after the insert returns, while the transaction begun in
                        // readXML is still open.
                        recordCount++;
                    }
                }
                break;
        }
        return ret;
    }

    @Override
    @SneakyThrows
    public final void readXML(InputStream ins) {
        // readCount is raised before parsing, so the first read stores 1 in every record;
        // recordCount starts over for each read.
        ++readCount;
        recordCount = 0;

        try {
            // All inserts from one document share this transaction, which is marked successful
            // only when the whole parse finishes without an exception.
            store.beginTransaction();

            super.readXML(ins);

            store.setTransactionSuccessful();
        } catch (IOException e) {
            // logged and propagated up to the caller
            AppLogger.e("OM.DirectoryParser", e.getMessage());
            // SneakyThrows lets this checked exception leave the method without a throws clause,
            // so callers see certificate failures.
            throw e;
        } catch (Exception e) {
            // Any other exception is logged and swallowed, leaving the transaction unmarked as
            // successful.
            AppLogger.e("OM.DirectoryParser", e.getMessage());
        } finally {
            // Runs on every path, including the rethrow.
            store.endTransaction();
        }

        // Reached only when no IOException escaped.
        AppLogger.i("OM.DirectoryParser", String.format("loaded %d records", recordCount));
    }

    /**
     * Sets the directory holding the certificates referenced by EAP
     * configurations
     *
     * @param value is a full path name to the repository of certificates
     */
    public final void setCertificatePath(String value) {
        // Read when an entry point closes, to build the certificate file path.
        certificatePath = value;
    }

    /**
     * Sets the directoryId stored with every record parsed from a directory
     * file
     *
     * @param value the directory id
     */
    public final void setDirectoryId(String value) {
        // Passed unchanged with every record stored after this call.
        directoryId = value;
    }

    /**
     * Sets the directory wide forcedAutoconnect value
     *
     * @param value either true or fALSE
     */
    public final void setForcedAutoConnect(boolean value) {
        // true maps to "Yes" and false to "No"; only records inserted afterwards carry the new
        // value.
        if (value == true) {
            forcedAutoConnect = "Yes";
        } else {
            forcedAutoConnect = "No";
        }
    }
}
