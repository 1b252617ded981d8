package za.velretro.com.conn.wlan;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.AuthAlgorithm;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiConfiguration.Protocol;
import android.net.wifi.WifiEnterpriseConfig;
import android.os.Build;
import android.text.TextUtils;

import com.cytaren.networkassess.NetworkAssessParams;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import za.velretro.com.Util.App;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.StringUtils;
import za.velretro.com.auth.AuthRecord;
import za.velretro.com.auth.AuthRecordBuilder;
import za.velretro.com.auth.AuthRecordList;
import za.velretro.com.cert.CertManager;
import za.velretro.com.cert.Certificate;
import za.velretro.com.cert.ValidCertificate;
import za.velretro.com.conn.ConnectionInfo;
import za.velretro.com.conn.Credentials;
import za.velretro.com.conn.accumulator.NetworkUtil;
import za.velretro.com.config.AccessTrackedList;
import za.velretro.com.config.BlacklistNetworkStore;
import za.velretro.com.config.EapConfig;
import za.velretro.com.config.IdentitySearchMode;
import za.velretro.com.config.IpassNwListStore;
import za.velretro.com.config.NetworkRule;
import za.velretro.com.config.WifiNetworkRecord;
import za.velretro.com.state.ConnectionState;
import za.velretro.com.state.HotspotProvider;
import za.velretro.com.state.NetworkType;
import za.velretro.com.t.model.ProfileHolder;

/**
 * A Wi-Fi network entry built from scan results and directory records. Applies its security settings to an Android
 * {@link android.net.wifi.WifiConfiguration WifiConfiguration}.
 */
public final class WiFiNetwork extends ConnectionInfo implements Comparable {
    private String annotation = "";
    private NetworkAssessParams assessmentParams = null;
    private int currentRecordIndex = -1;
    private String captchaUrl;
    private int confidence = -1;
    private int rank = 1;
    private AccessTrackedList directoryRecord;
    private boolean dirParamsAssessed = false;
    public boolean favourite = false;
    private boolean falsePositive = false;
    private boolean blackListedInPreAuth = false;
    private boolean networkOutOfService = false;
    public int networkId = -1;
    private long rankTimestamp;
    private String password;
    private int passwordKeyFormat;
    private boolean roamingAlertShown = false;
    private boolean rtnFalsePositive = false;
    private boolean sendFalsePositiveRecord = false;
    private ProfileHolder preAuthAction = null;
    private HotspotProvider accessType = HotspotProvider.Unknown;
    private HotspotProvider altAccessType = HotspotProvider.Unknown;

    public int priority = -1;


    public String ssid = "";
    public String bssid = "";
    public String capabilities = "";
    public String security = "";
    public int signal = -1;
    public int uiSignalLevel = -1;
    public double frequency = -1.0D;
    public boolean scanned = false;
    public boolean configured = false;
    public boolean hiddenSsid = false;

    public WifiNetworkRecord networkRecord;

    AuthRecordList authRecords = new AuthRecordList(null, false);
    public NetworkRule networkRecordSet = null;


    /**
     * Instantiate empty, non-configured and ConnectionState.DISCONNECTED instance
     */
    public WiFiNetwork() {
        super(NetworkType.WIFI);

        // Initialise to invalid values
        this.ssid = "";
        this.networkId = -1;
        this.hiddenSsid = false;

        this.connectionStatus = ConnectionState.DISCONNECTED;
    } //ctor()

    /**
     * Instantiate with supplied parameters. The {@link za.velretro.com.state.ConnectionState ConnectionState} gets defaulted to {@code ConnectionState.DISCONNECTED}. On API level 17 and above the
     * {@code SSID} gets stripped of leading and trailing quotes.
     * <p>
     * Uses helper methods {@link #stripSsidQuotes(String) stripSsidQuotes} and {@link za.velretro.com.Util.StringUtils#null2Empty(String) null2Empty}
     *
     * @param ssid         Service Set Identifier as a {@code String}
     * @param bssid        Basic Service Set Identifier
     * @param capabilities network capabilities
     * @param signal       RSSI
     * @param frequency    operating frequency
     */
    public WiFiNetwork(final String ssid, final String bssid, final String capabilities, final int signal,
                       final double frequency) {
        super(NetworkType.WIFI);

        if (App.getAndroidSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            this.ssid = stripSsidQuotes(ssid);
        }
        else {
            this.ssid = StringUtils.null2Empty(ssid);
        }
        this.bssid = StringUtils.null2Empty(bssid);
        this.capabilities = StringUtils.null2Empty(capabilities);
        this.signal = signal;
        this.frequency = frequency;

        this.connectionStatus = ConnectionState.DISCONNECTED;
    } //ctor(String, String, String, int)

    // EAP Related Operations
    private static String protocolName(final String protocol) {
        // For "PEAP-MSCHAPV2" this returns "PEAP"; a string with no dash comes back whole.
        return protocol.split("-")[0];
    } // protocolName

    private static String innerProtocol(final String protocol) {
        final String[] dashSplit = protocol.split("-");
        // Exactly one dash is required; "TTLS" and "A-B-C" both give null.
        return dashSplit.length == 2 ? dashSplit[1] : null;
    } // innerProtocol

    private static String expandIdentity(final String inputIdentity, final String userName, final String domain,
                                         final String pinNumber, final String prefix) {
        String outputIdentity = null;

        if (inputIdentity != null) {
            // Each placeholder is replaced in turn, so a value that contains a later placeholder,
            // e.g. a user name holding "%d", gets expanded too.
            outputIdentity = inputIdentity.replace("%u", StringUtils.null2Empty(userName))
                    .replace("%a", StringUtils.null2Empty(prefix)).replace("%p", StringUtils.null2Empty(pinNumber))
                    .replace("%d", StringUtils.null2Empty(domain));
        } // if

        return StringUtils.null2Empty(outputIdentity);
    } //expandIdentity()

    private void refreshAccessTypes() {
        this.accessType = NetworkUtil.getAccessType(this.networkRecord.getAuthMethod());
        this.altAccessType = NetworkUtil.getAccessType(this.networkRecord.getAltAuthMethod());
    } //refreshAccessTypes()

    private void applyFirstAuthRecord() {
        if ((this.authRecords.size() > 0) && (this.authRecords.get(0) != null)) {
            // The record is taken from the first entry even if that entry is disabled. The
            // password is overwritten only when the record carries a non-empty key.
            this.networkRecord = this.authRecords.get(0).getNwRecord();

            if ((this.networkRecord.getSecurityKey() != null) && this.networkRecord.getSecurityKey().length() > 0) {
                this.password = this.networkRecord.getSecurityKey();
            } // if

            refreshAccessTypes();
        }
        else {
            AppLogger.info("OM.WiFiNetwork", "Not a OMC managed network");
        } // if
    } //applyFirstAuthRecord()

    private static boolean isHexKey(final String key) {
        boolean isHex = true;
        for (int i = key.length() - 1; i >= 0; i--) {
            final char c = key.charAt(i);
            if (!((c >= '0' && c <= '9') || (c >= 'A' && c <= 'F') || (c >= 'a' && c <= 'f'))) {
                isHex = false;
                break;
            } //if
        } //for

        return isHex;
    } //isHexKey()

    public static String convertToQuotedString(final String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        } // if

        final int lastPos = string.length() - 1;
        // lastPos can't be negative after the isEmpty check. A single '"' is returned unchanged,
        // because its first and last character are the same quote.
        if (lastPos < 0 || (string.charAt(0) == '"' && string.charAt(lastPos) == '"')) {
            return string;
        } // if

        return "\"" + string + "\"";
    } //convertToQuotedString()

    private void applyToConfiguration(final WifiConfiguration wifiConfig, final Credentials credentials) {
        // be clean
        wifiConfig.allowedAuthAlgorithms.clear();
        wifiConfig.allowedGroupCiphers.clear();
        wifiConfig.allowedKeyManagement.clear();
        wifiConfig.allowedPairwiseCiphers.clear();
        wifiConfig.allowedProtocols.clear();

        // An empty security is written back as "Open", so it persists past this call.
        if (TextUtils.isEmpty(this.security)) {
            this.security = "Open";
            AppLogger.warn("OM.WiFiNetwork", "Empty security, assuming open");
        } // if

        if (this.security.equals("WEP")) {
            if (!TextUtils.isEmpty(this.password)) {
                // key format 0 is auto-detected:
                // if the length is anything other than 10 or 26 or 58 bytes or
                // does not match this pattern: [0-9A-Fa-f]*, it is passed using the
                // quoted-string format
                if (this.passwordKeyFormat == 0) {
                    final String password = this.password;
                    final int keyLength = password.length();

                    // Only a 10, 26 or 58 character all-hex key is passed raw; any other key, e.g.
                    // "abcde", goes in quoted as an ASCII passphrase.
                    if (!(keyLength == 10 || keyLength == 26 || keyLength == 58) || !isHexKey(password)) {
                        wifiConfig.wepKeys[0] = convertToQuotedString(this.password);
                    } // if
                    else {
                        wifiConfig.wepKeys[0] = this.password;
                    } // else
                } // if
                else {
                    wifiConfig.wepKeys[0] = (this.passwordKeyFormat == 1 ? convertToQuotedString(this.password) : this.password);
                } // else
            } // if

            // Key slot 0 is always the transmit key, matching the single key written above.
            wifiConfig.wepTxKeyIndex = 0;

            wifiConfig.allowedAuthAlgorithms.set(AuthAlgorithm.OPEN);
            wifiConfig.allowedAuthAlgorithms.set(AuthAlgorithm.SHARED);

            wifiConfig.allowedKeyManagement.set(KeyMgmt.NONE);

            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
        }
        else if ((this.security.equals("WPA")) || (this.security.equals("WPA2"))) {
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);

            wifiConfig.allowedKeyManagement.set(KeyMgmt.WPA_PSK);

            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);

            wifiConfig.allowedProtocols.set(this.security.equals("WPA2") ? Protocol.RSN : Protocol.WPA);

            if (!TextUtils.isEmpty(this.password)) {
                // A 64-character hex string is a raw PSK and must stay unquoted; anything else,
                // including a 64-character non-hex string, is quoted as a passphrase.
                if (this.password.length() == 64 && isHexKey(this.password)) {
                    wifiConfig.preSharedKey = this.password;
                } // if
                else {
                    wifiConfig.preSharedKey = convertToQuotedString(this.password);
                } // else
            } // if
        }
        else if (this.security.equals("EAP")) {
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);

            wifiConfig.allowedKeyManagement.set(KeyMgmt.WPA_EAP);

            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            wifiConfig.allowedProtocols.set(Protocol.RSN);
            wifiConfig.allowedProtocols.set(Protocol.WPA);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // The record's prefix is passed into the %p (pin) slot of expandIdentity, and the
                // customer prefix into %a.
                final String pin = this.networkRecord.getPrefix();
                final EapConfig eapConfig = this.networkRecord.getEapConfig();

                if (eapConfig != null && credentials != null) {
                    final String username = credentials.getUsername();
                    final String domain = credentials.getDomain();
                    final String customerPrefix = credentials.getCustomerPrefix();
                    try {

                        final WifiEnterpriseConfig enterpriseConfig =
                                new WifiEnterpriseConfig();

                        enterpriseConfig.setIdentity(expandIdentity(eapConfig.getInnerIdentity(),
                                username, domain, pin, customerPrefix));
                        enterpriseConfig.setAnonymousIdentity(
                                expandIdentity(eapConfig.getOuterIdentity(),
                                        username, domain, pin, customerPrefix));
                        enterpriseConfig.setPassword(credentials.getPassword());

                        if (protocolName(eapConfig.getProtocol()).equalsIgnoreCase("PEAP")) {
                            enterpriseConfig.setEapMethod(WifiEnterpriseConfig.Eap.PEAP);
                        } // else if
                        else if (protocolName(eapConfig.getProtocol()).equalsIgnoreCase("TTLS")) {
                            enterpriseConfig.setEapMethod(WifiEnterpriseConfig.Eap.TTLS);
                        } // else if
                        else if (protocolName(eapConfig.getProtocol()).equalsIgnoreCase("TLS")) {
                            enterpriseConfig.setEapMethod(WifiEnterpriseConfig.Eap.TLS);
                        } // else if

                        // innerProtocol returns null when the protocol has no single dash; the
                        // constant-first comparisons below then simply do not match.
                        if ("MSCHAPV2".equalsIgnoreCase(
                                innerProtocol(eapConfig.getProtocol()))) {
                            enterpriseConfig.setPhase2Method(
                                    WifiEnterpriseConfig.Phase2.MSCHAPV2);
                        } //if

                        // "MSCHAP" and "MSCHAPV2" are compared as whole strings, so an inner
                        // method of MSCHAPV2 never matches this test.
                        if ("MSCHAP".equalsIgnoreCase(
                                innerProtocol(eapConfig.getProtocol()))) {
                            enterpriseConfig.setPhase2Method(
                                    WifiEnterpriseConfig.Phase2.MSCHAP);
                        } //if

                        if ("PAP".equalsIgnoreCase(
                                innerProtocol(eapConfig.getProtocol()))) {
                            enterpriseConfig.setPhase2Method(
                                    WifiEnterpriseConfig.Phase2.PAP);
                        } //if

                        final String stringCert = eapConfig.getCertificate();
                        if (!StringUtils.isNullOrEmpty(stringCert)) {
                            final Certificate cobraCert = new Certificate(stringCert);
                            final ValidCertificate vcert = CertManager.getInstance().getValidCert(cobraCert);

                            if (vcert != null) {
                                final X509Certificate cert = vcert.getX509Certificate();

                                if (cert != null) {
                                    enterpriseConfig.setCaCertificate(cert);
                                } //if
                            } //if
                            else {
                                // The server cannot be verified against an invalid certificate,
                                // so the enterprise config below is not set.
                                throw new CertificateException("invalid CA certificate");
                            } //else
                        } //if

                        // Assigned only after every step above succeeds; on any exception
                        // wifiConfig keeps whatever enterprise config it had.
                        wifiConfig.enterpriseConfig = enterpriseConfig;
                    } // try
                    catch (final Exception e) {
                        AppLogger.error("OM.WiFiNetwork", "Exception:", e.getMessage());
                    } //catch
                }
            }
            else {
                // Direct field setting for Android OS below SDK level 18
                final EnterpriseFieldHelper helper = EnterpriseFieldHelper.getInstance();

                final EapConfig eapConfig = this.networkRecord.getEapConfig();

                if (eapConfig != null && credentials != null) {
                    final String username = credentials.getUsername();
                    final String domain = credentials.getDomain();
                    final String customerPrefix = credentials.getCustomerPrefix();
                    final String pin = this.networkRecord.getPrefix();

                    helper.setFieldValue("eap", protocolName(eapConfig.getProtocol()),
                            wifiConfig);
                    // With no inner method this writes "auth=null", because innerProtocol returns
                    // null and string concatenation turns it into text.
                    helper.setFieldValue("phase2",
                            "auth=" + innerProtocol(eapConfig.getProtocol()), wifiConfig);

                    helper.setFieldValue("anonymous_identity",
                            expandIdentity(eapConfig.getOuterIdentity(),
                                    username, domain, pin, customerPrefix),
                            wifiConfig);
                    helper.setFieldValue("identity", expandIdentity(eapConfig.getInnerIdentity(),
                            username, domain, pin, customerPrefix), wifiConfig);

                    final String stringCert = eapConfig.getCertificate();
                    if (!StringUtils.isNullOrEmpty(stringCert)) {
                        final Certificate cobraCert = new Certificate(stringCert);
                        helper.setFieldValue("ca_cert",
                                CertManager.getInstance().getValidCertUname(cobraCert),
                                wifiConfig);
                    } // if

                    helper.setFieldValue("password", credentials.getPassword(), wifiConfig);
                } // if
            } // else
        } // else if
        else if (this.security.equals("8021X")) {
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);

            wifiConfig.allowedKeyManagement.set(KeyMgmt.IEEE8021X);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.NONE);
            wifiConfig.allowedProtocols.set(Protocol.RSN);
            wifiConfig.allowedProtocols.set(Protocol.WPA);
        }
        else if (this.security.equals("Open")) {
            wifiConfig.allowedKeyManagement.set(KeyMgmt.NONE);
        } // else if
    } //applyToConfiguration()

    /**
     * Get the next enabled {@link za.velretro.com.auth.AuthRecord AuthRecord} from the {@link za.velretro.com.auth.AuthRecordList AuthRecordList} index
     *
     * @return index of the next enabled {@code AuthRecord} from the {@code AuthRecordList}
     */
    private int nextEnabledIndex() {
        int idx = this.currentRecordIndex + 1;

        while ((idx < this.authRecords.size()) && !this.authRecords.get(idx).isEnabled()) {
            idx++;
        } // while

        return idx;
    } //nextEnabledIndex()

    /**
     * Set WiFi security
     *
     * @param result {@link android.net.wifi.ScanResult ScanResult} class, specifically the capabilities flag
     * @return string specifying WiFi network security from a ScanResult
     */
    public static String getScanResultSecurity(final ScanResult result) {
        final String cap = result.capabilities;
        final String[] securityModes = {
                "WEP",
                "WPA",
                "WPA2",
                "8021X",
                "EAP"
        };

        // Scans from the last entry back, so "EAP" wins over "WPA2" and "WPA2" over "WPA" when
        // several appear in the capabilities. "WPA2" contains "WPA", which is why the longer names
        // sit later in the array.
        for (int i = securityModes.length - 1; i >= 0; --i) {
            if (cap.contains(securityModes[i])) {
                return securityModes[i];
            } //if
        } //if

        return "Open";
    } //getScanResultSecurity()

    /**
     * Maps an Android security label to the directory's security code, the bit mask text that
     * directory records store (each nibble one family: its low two bits personal, its high two
     * bits 802.1X, the 0xccc mask of WifiNetworkRecord.is8021X): Open 0, WEP 1, 802.1X (dynamic
     * WEP) 4, WPA 16, WPA2 256, EAP (WPA2 enterprise) 2048. An unknown label is returned as it is.
     *
     * @param security "Open", "WEP", "WPA", "WPA2", "8021X" or "EAP"
     * @return the directory security code
     */
    public static String android2ipassWifiEncryption(final String security) {
        final String[] labels = {"Open", "WEP", "8021X", "WPA", "WPA2", "EAP"};
        final String[] codes = {"0", "1", "4", "16", "256", "2048"};

        for (int i = 0; i < labels.length; ++i) {
            if (labels[i].equals(security)) {
                return codes[i];
            } //if
        } //for

        return security;
    } //android2ipassWifiEncryption()

    /**
     * Set WiFi security
     *
     * @param config {@link android.net.wifi.WifiConfiguration WifiConfiguration} class
     * @return string specifying WiFi network security from a WifiConfiguration
     */
    public static String getWifiConfigurationSecurity(final WifiConfiguration config) {
        String security;

        // KeyMgmt NONE covers both Open and WEP; the WEP group ciphers without CCMP are what tell
        // them apart.
        if (config.allowedKeyManagement.get(KeyMgmt.NONE)) {
            // For open, we don't set group ciphers.
            // For WEP, we specifically only set WEP40 and WEP104, so CCMP
            // and TKIP should not be there.
            if (!config.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.CCMP)
                    && (config.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.WEP40)
                    || config.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.WEP104))) {

                security = "WEP";
            }
            else {
                security = "Open";
            } //if
        }
        else if (config.allowedKeyManagement.get(KeyMgmt.WPA_EAP)) {
            security = "EAP";
        }
        else if (config.allowedKeyManagement.get(KeyMgmt.IEEE8021X)) {
            security = "8021X";
        }
        else if (config.allowedProtocols.get(Protocol.RSN)) {
            security = "WPA2";
        }
        else if (config.allowedProtocols.get(Protocol.WPA)) {
            security = "WPA";
        } //if
        else {
            AppLogger.warn("OM.WiFiNetwork", "Unknown security type from WifiConfiguration, falling back on open.");

            security = "Open";
        } //else

        return security;
    } //getWifiConfigurationSecurity()

    public static String stripSsidQuotes(final String ssid) {
        String s = "";

        if (StringUtils.isNullOrEmpty(ssid) == false) {
            s = ssid;

            // Needs more than two characters, so the string "\"\"" (an empty quoted SSID) is
            // returned as it is, quotes included.
            if ((s.length() > 2) && (s.charAt(0) == '\"')
                    && (s.charAt(s.length() - 1) == '\"')) {
                s = s.substring(1, s.length() - 1);
            } //if
        } //if

        return s;
    } //stripSsidQuotes()

    /**
     * Blank this instance by setting the properties to a {@code null} or {@code zero} state
     */
    public final void clear() {
        this.ssid = "";
        this.bssid = "";
        this.capabilities = "";
        this.signal = -1;
        this.frequency = -1.0D;
    } //clear()

    @Override
    public final WiFiNetwork clone() {
        WiFiNetwork myclone = new WiFiNetwork();
        myclone.copy(this);

        return myclone;
    } //clone()

    @Override
    public final int compareTo(final Object o) {
        return compareTo((WiFiNetwork) o);
    } //compareTo

    public final int compareTo(final WiFiNetwork o) {
        // Uses equals, so networks with the same SSID and BSSID sort as equal.
        if (this.equals(o)) {
            return 0;
        } //if
        else if ((this.favourite == true) && (o.favourite == false)) {
            return -1;
        } //else if
        else if ((this.favourite == false) && (o.favourite == true)) {
            return 1;
        }
        else {
            // Favourites sort first; among networks with the same favourite flag, SSIDs sort
            // case-insensitively.
            return this.ssid.compareToIgnoreCase(o.ssid);
        } //else
    } // compareTo

    public final void copy(final WiFiNetwork clone) {
        if (clone != null) {
            this.accessType = clone.accessType;
            this.altAccessType = clone.altAccessType;
            this.annotation = clone.annotation;
            // The auth list and records are shared with the source, not duplicated, so iterating
            // or disabling records on the copy changes the original too.
            this.authRecords = clone.authRecords;
            this.bssid = clone.bssid;
            this.capabilities = clone.capabilities;
            this.captchaUrl = clone.captchaUrl;
            this.networkRecordSet = clone.networkRecordSet;
            this.confidence = clone.confidence;
            this.configured = clone.configured;
            this.connectionStatus = clone.connectionStatus;
            this.currentRecordIndex = clone.currentRecordIndex;
            this.scanned = clone.scanned;
            this.frequency = clone.frequency;
            this.hiddenSsid = clone.hiddenSsid;
            this.favourite = clone.favourite;
            this.blackListedInPreAuth = clone.blackListedInPreAuth;
            this.dirParamsAssessed = clone.dirParamsAssessed;
            this.falsePositive = clone.falsePositive;
            this.networkOutOfService = clone.networkOutOfService;
            this.roamingAlertShown = clone.roamingAlertShown;
            this.rtnFalsePositive = clone.rtnFalsePositive;
            this.networkId = clone.networkId;
            this.assessmentParams = clone.assessmentParams;
            this.networkRecord = clone.networkRecord;
            this.directoryRecord = clone.directoryRecord;
            this.preAuthAction = clone.preAuthAction;
            this.priority = clone.priority;
            this.rank = clone.rank;
            this.rankTimestamp = clone.rankTimestamp;
            this.security = clone.security;
            this.sendFalsePositiveRecord = clone.sendFalsePositiveRecord;
            this.signal = clone.signal;
            this.ssid = clone.ssid;
            this.uiSignalLevel = clone.uiSignalLevel;
            this.password = clone.password;
            this.passwordKeyFormat = clone.passwordKeyFormat;
        } //if
    } //copy()

    /**
     * Auto-connect is never disabled by this class.
     *
     * @return false
     */
    public final boolean disableAutoConnect() {
        return false;
    } //disableAutoConnect()

    @Override
    public final boolean equals(final Object obj) {
        // Two networks are equal when both their SSID and BSSID match.
        if (this == obj) {
            return true;
        } //if
        if (!(obj instanceof WiFiNetwork)) {
            return false;
        } //if
        final WiFiNetwork other = (WiFiNetwork) obj;
        return this.ssid.equals(other.ssid) && this.bssid.equals(other.bssid);
    }

    public final HotspotProvider getAccessType() {
        return (this.networkRecord == null) ? HotspotProvider.Other : this.accessType;
    } //getAccessType()

    public final String getAnnotation() {
        return (isExclusive() ? "" : this.annotation);
    } //getAnnotation()

    /**
     * Provide the assessment parameter set defining the Directory properties of the WiFi network
     *
     * @return Network Assessment parameter set
     */
    public final NetworkAssessParams getAssessmentParams() {
        return this.assessmentParams;
    } //getAssessmentParams()

    public final String getAuthMethod() {
        return (this.networkRecord != null) ? this.networkRecord.getAuthMethod() : "";
    } //getAuthMethod()

    public final AuthRecordList getAuthRecords() {
        return this.authRecords;
    } //getAuthRecords()

    public final String getBSSID() {
        return this.bssid;
    } //getBSSID()

    public final String getCaptchaURL() {
        return this.captchaUrl;
    } //getCaptchaURL()

    public final int getConfidence() {
        return this.confidence;
    } //getConfidence()

    public final AuthRecord getCurrentAuthRecord() {
        // An index of -1 (no iteration yet) or one past the end falls back to the first record; an
        // empty list throws here.
        return ((this.currentRecordIndex >= 0) && (this.currentRecordIndex < this.authRecords.size()) ? this.authRecords.get(this.currentRecordIndex)
                : this.authRecords.get(0));
    } //getCurrentAuthRecord()

    public final String getDirConfidence() {
        // Throws when no network record is set, unlike getDirID, which checks for null.
        return Integer.toString(this.networkRecord.getINPR());
    } //getDirConfidence()

    public final String getDirID() {
        if (this.networkRecord != null) {
            if (requiresAuthentication() || this.networkRecord.isPersonal()) {
                return this.networkRecord.getDirectoryId();
            }
            else {
                AppLogger.info("OM.WiFiNetwork", "not a supported auth network");
            } //if
        } //if

        return "";
    } //getDirID()

    public final String getDisplayName() {
        return this.ssid;
    } //getDisplayName()

    public final String getHistoryAvailability() {
        int i;
        String result = "none";
        if ((this.assessmentParams != null) && (this.assessmentParams.clientHistory != null)) {
            if (this.assessmentParams.clientHistory.connectionHistoryCount > 0) {

                // The loop stops at the first "positive". A later failure can replace an earlier
                // "negative" result only with "negative", so any success wins over failures.
                for (i = 0; (!result.equals("positive") && (i < this.assessmentParams.clientHistory.connectionHistory
                        .size())); i++) {
                    NetworkAssessParams.ClientHistory.ConnectionHistory ch =
                            (NetworkAssessParams.ClientHistory.ConnectionHistory) this.assessmentParams.clientHistory.connectionHistory
                                    .get(i);

                    // A success entry carrying status code 14407 does not count as positive, and
                    // it does not count as negative either.
                    if (ch.connectionStatus == 1 && ch.connectionStatusCode != 14407) {
                        result = "positive";
                    } // if
                    else {
                        if (ch.connectionStatus == 0) {
                            result = "negative";
                        } // if
                    } //else
                } // for
            } // if
        } // if

        return result;
    } // getHistoryAvailability()

    public final String getHotspotAvailability() {
        String result = "none";
        if (this.assessmentParams != null) {
            if (this.assessmentParams.geocodeInfo > 0) {
                result = "yes";
            }
            else if (this.assessmentParams.geocodeInfo < 0) {
                result = "no";
            }
        } // if

        return result;
    } // getHotspotAvailability()

    public final String getHotspotListing() {
        String result = "none";
        if (this.assessmentParams != null) {
            if ((this.assessmentParams.blackList == 1) && (this.assessmentParams.whiteList == 1)) {
                result = "both";
            } // if
            else {
                if (this.assessmentParams.blackList == 1) {
                    result = "blacklist";
                } // if
                else {
                    if (this.assessmentParams.whiteList == 1) {
                        result = "whitelist";
                    }
                } // else
            } // else
        } // if

        return result;
    } // getHotspotListing()

    /**
     * When no enabled record remains, the index stays put and the current record is returned
     * again. If the index is still -1, get(-1) throws.
     */
    public final AuthRecord getNextEnabledAuthRecord() {
        final int nextidx = nextEnabledIndex();

        if (nextidx < this.authRecords.size()) {
            this.currentRecordIndex = nextidx;
        } // if

        final AuthRecord r = this.authRecords.get(this.currentRecordIndex);
        // Switches the active network record, so every auth-method check afterwards follows the
        // record returned here.
        this.networkRecord = r.getNwRecord();
        refreshAccessTypes();

        return r;
    } //getNextEnabledAuthRecord()

    public final String getOverallConfidence() {
        return Integer.toString(this.confidence);
    } //getOverallConfidence()

    public final ProfileHolder getPreAuthAction() {
        return this.preAuthAction;
    } //getPreAuthAction()

    public final int getRank() {
        return this.rank;
    } //getRank()

    public final String getSSID() {
        return this.ssid;
    } //getSSID()

    public final boolean getSendFalsePositiveRecord() {
        return this.sendFalsePositiveRecord;
    } // getSendFalsePositiveRecord()

    public final boolean hasNextEnabledAuthRecord() {
        return (nextEnabledIndex() < this.authRecords.size());
    } //hasNextEnabledAuthRecord()

    public final boolean hasSecurity() {
        return (this.security != null && this.security.length() > 0 && !this.security.contains("Open"));
    } //hasSecurity()

    @Override
    public final int hashCode() {
        // The product of the SSID and BSSID hashes; any network whose BSSID is empty hashes to 0,
        // since "".hashCode() is 0.
        return this.ssid.hashCode() * this.bssid.hashCode();
    } //hashCode()

    public final boolean isAssessSupported() {
        return isDirectoryNetwork();
    } //isAssessSupported()

    public final boolean isAutoConnectable() {
        boolean allow;

        // networkRecord is dereferenced without a null check, so this must not be called before a
        // record is set.
        allow = (this.networkRecord.getSource() == IdentitySearchMode.DIRECTORY);
        allow = allow && !this.networkRecord.getAuthMethod().startsWith("GC")
                && !this.networkRecord.getAuthMethod().startsWith("CG");
        // Both calls always return false, so only the source and the GC/CG prefix tests decide the
        // result.
        allow = allow && !showAsDisabled() && !disableAutoConnect();

        return allow;
    } //isAutoConnectable()

    public final boolean isBlackListedInPreAuth() { return this.blackListedInPreAuth; } // isBlackListedInPreAuth()

    public final boolean isDirParamsAssessed() {
        return this.dirParamsAssessed;
    } //isDirParamsAssessed()

    /**
     * Provide a true value if the {@link za.velretro.com.config.WifiNetworkRecord WifiNetworkRecord} comes from the directory and the network is not exclusive.
     *
     * @return {@code true} means this is a Directory network record
     */
    public final boolean isDirectoryNetwork() {
        return ((this.networkRecord != null)
                && (this.networkRecord.getSource() == IdentitySearchMode.DIRECTORY)
                && (!isExclusive()));
    } //isDirectoryNetwork()

    /**
     * Provide a true value if the {@link za.velretro.com.auth.AuthRecordList AuthRecordList} state is exclusive.
     *
     * @return {@code true} means the {@link za.velretro.com.auth.AuthRecordList AuthRecordList} is exclusive
     */
    public final boolean isExclusive() {
        return this.authRecords.isExclusive();
    } //isExclusive()

    public final boolean isFalsePostiveNetwork() {
        return this.falsePositive;
    } //isFalsePostiveNetwork()

    public final boolean isNetworkOutOfService() {
        return this.networkOutOfService;
    } //isNetworkOutOfService()

    public final boolean isRTNFalsePostiveNetwork() {
        return this.rtnFalsePositive;
    } //isRTNFalsePostiveNetwork()

    public final boolean isRoamingAlertShown() {
        return this.roamingAlertShown;
    } //isRoamingAlertShown()

    /**
     * Provide a true value if the SSID is the same in the {@link za.velretro.com.conn.wlan.WiFiNetwork WiFiNetwork} instance and the {@link android.net.wifi.WifiConfiguration WifiConfiguration} instance
     * <p>
     * Ensures that the {@code WifiConfiguration} parameter and its SSID are defined. Compares {@code String}s with {@link java.lang.String#equals(Object)
     * String.equals} and exits the method with the appropriate boolean value.
     *
     * @param config {@link android.net.wifi.WifiConfiguration WifiConfiguration} instance containing the SSID to compare against
     * @return {@code true} represents the SSIDs being identical
     */
    public final boolean isSsidSame(final WifiConfiguration config) {
        boolean sameSsid = false;

        if ((config != null) && (config.SSID != null)) {
            sameSsid = config.SSID.equals("\"" + this.ssid + "\"");
        } // if
        else {
            AppLogger.error("OM.WiFiNetwork", "config/ssid is null");
        } //else

        return sameSsid;
    } //isSsidSame(WifiConfiguration)

    /**
     * Compares SSIDs between two {@link za.velretro.com.conn.wlan.WiFiNetwork WiFiNetwork} instances and returns a {@code boolean} value representing the comparison result<p>
     *
     * @param wiFiNetwork WiFi instance containing the SSID to compare against
     * @return {@code true} represents the SSIDs being identical
     */
    public final boolean isSsidSame(final WiFiNetwork wiFiNetwork) {
        boolean sameSsid = false;

        if ((wiFiNetwork != null) && (wiFiNetwork.ssid != null)) {
            sameSsid = wiFiNetwork.ssid.equals(this.ssid);
        } //if
        else {
            AppLogger.error("OM.WiFiNetwork", "config/ssid is null");
        } //else

        return sameSsid;
    } //isSsidSame(WiFiNetwork)

    public final void loadDirectoryRecord(final Context context) {
        // The directory lookup uses the current security, so the security must be set (for example
        // from a scan) before this is called.
        this.directoryRecord = IpassNwListStore.getInstance(context).getNetworkRecord(this.ssid, this.security);
        this.authRecords = AuthRecordBuilder.getInstance().buildAuthRecords(this.directoryRecord);

        // Set has exclusive flag
        boolean exclusive = BlacklistNetworkStore.getInstance(context).isManualLoginNetwork(this.ssid, this.bssid);

        this.authRecords.setExclusive(exclusive);
        applyFirstAuthRecord();
    } //loadDirectoryRecord()

    /**
     * Not only must the SSID match, {@link za.velretro.com.conn.wlan.WiFiNetwork WiFiNetwork} and the {@link android.net.wifi.WifiConfiguration WifiConfiguration} instance must have the same security
     * properties.
     *
     * @param config {@link android.net.wifi.WifiConfiguration WifiConfiguration} instance to compare
     * @return {@code true} means both the SSID and security settings match
     * @see #isSsidSame(WifiConfiguration)
     * @see #getWifiConfigurationSecurity(WifiConfiguration)
     */
    public final boolean matchesWifiConfiguration(final WifiConfiguration config) {
        final String configSecurity = getWifiConfigurationSecurity(config);
        return (isSsidSame(config) && configSecurity.equals(this.security));
    } //matchesWifiConfiguration()

    public final boolean pskDefined() {
        return ((this.password != null) && (this.password.length() > 0));
    } //pskDefined()

    public final boolean requiresAuthentication() {
        // Uses the non-short-circuit | on purpose or not, every prefix test runs; a null auth
        // method throws no matter which operator is used. An exclusive list always gives false
        // here.
        return ((this.networkRecord != null)
                ? (this.networkRecord.getAuthMethod().regionMatches(true, 0, "GI", 0, 2)
                | this.networkRecord.getAuthMethod().regionMatches(true, 0, "DS", 0, 2)
                | this.networkRecord.getAuthMethod().regionMatches(true, 0, "FH", 0, 2)
                | this.networkRecord.getAuthMethod().regionMatches(true, 0, "GC", 0, 2)
                | this.networkRecord.getAuthMethod().regionMatches(true, 0, "CG", 0, 2)
                | (this.networkRecord.getAuthMethod().compareToIgnoreCase(EapConfig.getAuthenticationMethod()) == 0))
                : false) && !isExclusive();
    } //requiresAuthentication()

    public final boolean requiresCredentials() {
        return ((this.networkRecord != null)
                ? (this.networkRecord.getAuthMethod().regionMatches(true, 0, "GI", 0, 2)
                | this.networkRecord.getAuthMethod().regionMatches(true, 0, "GC", 0, 2)
                | this.networkRecord.getAuthMethod().regionMatches(true, 0, "CG", 0, 2)
                | (this.networkRecord.getAuthMethod().compareToIgnoreCase(EapConfig.getAuthenticationMethod()) == 0))
                : false);
    } //requiresCredentials()

    public final boolean requiresPsk() {
        // The "WPA2" test adds nothing, since every string containing "WPA2" already contains
        // "WPA".
        return ((this.security != null)
                && (this.security.contains("WPA")
                || this.security.contains("WPA2")
                || this.security.contains("WEP")));
    } //requiresPsk()

    public final void resetAuthRecordIteration() {
        // The index goes back to -1 before the first record is applied, so the next
        // getNextEnabledAuthRecord starts from index 0.
        this.currentRecordIndex = -1; // none used/first iteration
        applyFirstAuthRecord();

        // Records are re-enabled after applyFirstAuthRecord, which does not itself check whether a
        // record is enabled.
        this.authRecords.enableAllRecords();

        AppLogger.info("OM.WiFiNetwork", this.ssid + ": AuthRecords Iteration has been reset...");
    } //resetAuthRecordIteration()

    public final void setAnnotation(final String annotation) {
        this.annotation = annotation;
    } //setAnnotation()

    public final NetworkAssessParams setAssessmentParams(final NetworkAssessParams params) {
        return (this.assessmentParams = params);
    } //setAssessmentParams()

    public final void setBlackListedInPreAuth(final boolean value) {
        this.blackListedInPreAuth = value;
    } //setBlackListedInPreAuth()

    public final void setBssid(final String bssid) {
        // Once the BSSID is "any" it is never overwritten by this setter.
        if (!this.bssid.equals("any")) {
            this.bssid = StringUtils.null2Empty(bssid);
        } //if
    } //setBssid()

    public final void setCaptchaURL(final String captchURL) {
        this.captchaUrl = captchURL;
    } //setCaptchaURL()

    public final void setConfidence(final int confidence) {
        this.confidence = confidence;
    } //setConfidence()

    /**
     * Provide an indication of the configuration state.
     * <p>
     * The member variable {@link za.velretro.com.conn.wlan.WiFiNetwork#configured WiFiNetwork.configured} is only updated when it has a different value to the {@code configured} parameter.
     *
     * @param configured {@code true} means this instance has a configuration entry in the configured networks database
     */
    public final void setConfigured(final boolean configured) {
        // The check only skips a write of the same value; it has no other effect.
        if (this.configured != configured) {
            this.configured = configured;
        } //if
    } //setConfigured

    public final void setDirParamsAssessed(final boolean assessed) { this.dirParamsAssessed = assessed; } //setDirParamsAssessed()

    public final void setExclusive(final boolean exclusive) {
        this.authRecords.setExclusive(exclusive);
    } //setExclusive()

    public final void setFalsePostiveNetwork(final boolean falsePositive) { this.falsePositive = falsePositive; } //setFalsePostiveNetwork()

    public final void setNetworkId(final int networkId) {
        this.networkId = networkId;
    } //setNetworkId()

    public final void setNetworkOutOfService(final boolean outOfService) { this.networkOutOfService = outOfService; } //setNetworkOutOfService()

    public final void setNetworkRecord(final WifiNetworkRecord nwRecord) {
        if (nwRecord != null) {
            this.networkRecord = nwRecord;
            refreshAccessTypes();
        } // if
    } //setNetworkRecord()

    public final void setOffloadingState(final boolean offloadingStarted) {
        if (offloadingStarted) {
            this.authRecords.skipNonOffloadRecords();
        } // if
    } // setOffloadingState()

    /**
     * @see #setPassword(String, int) setPassword
     */
    public final void setPassword(final String pass) {
        setPassword(pass, 0);
    } //setPassword()

    /**
     * Cache the password and key format to be applied on update WiFi configuration
     *
     * @param pass               WiFi connection password
     * @param passwordKeyFormat: 0 = detect automatically,
     *                           1 = quoted string,
     *                           other = used as given
     */
    public final void setPassword(final String pass, final int passwordKeyFormat) {
        this.password = pass;
        this.passwordKeyFormat = passwordKeyFormat;
    } //setPassword()

    public final void setPreAuthAction(final ProfileHolder action) {
        this.preAuthAction = action;
    } //setPreAuthAction()

    public final void setRTNFalsePostiveNetwork(final boolean rtnFalsePositive) { this.rtnFalsePositive = rtnFalsePositive; } //setRTNFalsePostiveNetwork()

    public final void setRank(final int rank) {
        this.rank = rank;
        this.rankTimestamp = System.currentTimeMillis();
    } //setRank()

    public final void setRoamingAlertShown(final boolean alertShown) {
        this.roamingAlertShown = alertShown;
    } //setRoamingAlertShown()

    /**
     * Save the security property without setting the wifiConfig property necessarily
     *
     * @param value network security parameter as a string
     */
    public final void setSecurity(final String value) {
        this.security = StringUtils.null2Empty(value);
    } //setSecurity()

    public final void setSendFalsePositiveRecord(final boolean sendFalsePositiveRecord) { this.sendFalsePositiveRecord = sendFalsePositiveRecord; } //setSendFalsePositiveRecord()

    public final void setSignal(final int level) {
        // Any level below -100 is raised to -99; e.g. -105 becomes -99, while -100 itself is kept.
        this.signal = (level < -100) ? -99 : level;
    } //setSignal()

    public final void setSsid(final String ssid) {
        this.ssid = StringUtils.null2Empty(ssid);
    } //setSsid()

    public final void setUISignalLevel(final int level) {
        this.uiSignalLevel = level;
    } //setUISignalLevel()

    /**
     * Auto-connect and the managed icon will <i>not</i> appear disabled.
     *
     * @return false
     */
    public final boolean showAsDisabled() {
        return false;
    } //showAsDisabled()

    public final void skipCurrentNwRecord() {
        final AuthRecord currentRecord = getCurrentAuthRecord();
        final WifiNetworkRecord refRecord = currentRecord.getNwRecord();

        for (int idx = this.currentRecordIndex + 1; idx < this.authRecords.size(); idx++) {
            final AuthRecord curRecord = this.authRecords.get(idx);

            // Compared by reference, so only later entries sharing this exact record object are
            // disabled; earlier entries are left alone.
            if (curRecord.getNwRecord() == refRecord) {
                curRecord.setEnabled(false);
            } // if
        } // for
    } //skipCurrentNwRecord

    public final boolean ssidDefined() {
        return ((this.ssid != null) && (this.ssid.length() > 0));
    } //ssidDefined()

    public final boolean supportsPsk() {
        // Check if this network supports password
        return (this.capabilities.contains("PSK") || this.capabilities.contains("[WEP]"));
    } //supportsPsk()

    /**
     * Form a {@code String} representation for this {@link za.velretro.com.conn.wlan.WiFiNetwork WiFiNetwork} class. The following layout is seen:<p>
     * <p>
     * {@code SSID(BSSID): lvl=[#] freq=[#] cap=[capabilities]} <br /> <br />
     * <p>
     * Where [#] is the signal and frequency of the network; the confidence is appended for directory networks.
     *
     * @return {@code String} representing this WiFiNetwork
     */
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder()
                .append(this.ssid)
                .append("(")
                .append(this.bssid).append("): ")
                .append("lvl=")
                .append(this.signal)
                .append(" freq=")
                .append(this.frequency)
                .append(" cap=")
                .append(this.capabilities);

        if (isAssessSupported()) {
            sb.append(" confidence=").append(this.confidence);
        } // if

        return sb.toString();
    } //toString()

    /**
     * Update SSID, BSSID, signal, security and capabilities from a scan result. An unset network ID (-1) is marked as scanned (-2).
     */
    public final void updateFromScanResult(final ScanResult result) {
        setSsid(result.SSID);

        // A network ID of -1 means unset; -2 marks the entry as found by scan. A real configured
        // ID is left unchanged.
        if (this.networkId == -1) {
            // setup scanned network ID
            this.networkId = -2;
        } // if
        setBssid(result.BSSID);
        setSignal(result.level);
        setSecurity(getScanResultSecurity(result));

        // Set directly with no null2Empty, unlike the other fields, so a null result.capabilities
        // would later break supportsPsk.
        this.capabilities = result.capabilities;
    } //updateFromScanResult()

    public final void updateWifiConfiguration(final WifiConfiguration wifiConfig, final Credentials credentials) {
        wifiConfig.priority = this.priority;
        wifiConfig.hiddenSSID = this.hiddenSsid;
        // The SSID is quoted here, while on API 17+ the constructor strips quotes; isSsidSame
        // relies on that quoted form.
        wifiConfig.SSID = convertToQuotedString(this.ssid);
        wifiConfig.networkId = this.networkId;

        applyToConfiguration(wifiConfig, credentials);
    } //updateWifiConfiguration()

    public final void updateWifiKey(final WifiConfiguration wifiConfig) {
        // Passing null credentials is fine for WEP, WPA and Open, but for EAP it reaches
        // credentials.getUsername() on newer SDKs.
        applyToConfiguration(wifiConfig, null);
    } //updateWifiKey()
} // class WiFiNetwork
