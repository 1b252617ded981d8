package za.velretro.com.config;

import java.io.Serializable;
import java.util.Arrays;

import za.velretro.com.Util.App;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.NumberParser;
import za.velretro.com.Util.StringUtils;

/**
 * One network entry. priority, source and directoryId decide how the entry is treated, and
 * lastAccessTime is updated when the object is created.
 */
public final class WifiNetworkRecord implements Serializable {
    private boolean gatewayReturnedUrlFlag = false;
    private long lastAccessTime;
    private int priority;
    private String ssid;
    private String prefix;
    private String suffix;
    private String securityMode;
    private String securityKey;
    private String authMethod;
    private String altAuthMethod;
    private IdentitySearchMode source;
    private String directoryId;
    private String forcedAutoConnect;
    private EapConfig eapConfig;
    private String localContentUrl = "";
    private String inpr = null;
    private String[] supportedPrefixes;
    private String[] supportedSuffixes;
    private String commonRateSelector;
    private boolean enabled = true;

    public WifiNetworkRecord() {
        updateAccessTime();
    }

    public WifiNetworkRecord(String ssid, String prefix, String suffix, String authMethod,
            String altAuthMethod, String securityMode, String securityKey, IdentitySearchMode src,
            int priority, String newDirID) {
        updateAccessTime();

        this.setSsid(ssid);
        this.setPrefix(prefix);
        this.setSuffix(suffix);
        this.setAuthMethod(authMethod);
        this.altAuthMethod = altAuthMethod;
        this.setSecurityMode(securityMode);
        this.setSecurityKey(securityKey);
        this.setSource(src);
        this.setPriority(priority);
        this.setDirectoryId(newDirID);
        this.setSupportedPrefixList("");
        this.setSupportedSuffixList("");
    }

    /**
     * Returns the sorted elements of the passed array (if any) in
     * Arrays.toString form.
     *
     * For null or empty (length 0) arrays, it returns an empty array
     * in string form []
     *
     * @param supportedList
     * @return a string listing of the array elements
     */
    private static String sortedJoin(String[] supportedList) {
        // An empty or null list prints as "[]". Otherwise a sorted copy is printed, so the stored
        // order is left as is. For example, {"b","a"} gives "[a, b]".
        String ret = new String("[]");

        if ((supportedList != null) && (supportedList.length > 0)) {
            String[] tmp = Arrays.copyOf(supportedList, supportedList.length);
            Arrays.sort(tmp);
            ret = Arrays.toString(tmp);
        }

        return ret;
    }

    /**
     * Returns a copy of this object
     * @return a copy of this object
     */
    protected WifiNetworkRecord clone() {
        WifiNetworkRecord val = new WifiNetworkRecord();

        val.setSsid(ssid);
        val.setPrefix(prefix);
        val.setSuffix(suffix);
        val.setSecurityMode(securityMode);
        val.setSecurityKey(securityKey);
        val.setAuthMethod(authMethod);
        val.altAuthMethod = altAuthMethod;
        val.lastAccessTime = lastAccessTime;
        val.setPriority(this.getPriority());
        val.setSource(this.getSource());
        val.setDirectoryId(this.getDirectoryId());
        val.setForcedAutoConnect(forcedAutoConnect);
        if (eapConfig != null) {
            // The EapConfig is copied so the clone does not share it. The prefix and suffix
            // arrays, however, are shared between the two records.
            val.eapConfig = new EapConfig(eapConfig.protocol,
                    eapConfig.innerIdentity,eapConfig.outerIdentity, eapConfig.certificate);
            val.eapConfig.setValidateServerCertificate(eapConfig.getIsValidateServerCertificate());
        } else {
            this.eapConfig = null;
        }
        val.gatewayReturnedUrlFlag = gatewayReturnedUrlFlag;
        val.setLocalContentURL(localContentUrl);
        val.setINPR(inpr);
        val.supportedPrefixes = supportedPrefixes;
        val.supportedSuffixes = supportedSuffixes;
        val.setCommonRateSelector(commonRateSelector);
        val.enabled = enabled;

        return val;
    }

    public String getAltAuthMethod() {
        return altAuthMethod;
    }

    /**
     * Get auth info
     * @return auth info
     */
    public String getAuthInfo() {
        return String.format("%s:%s:%s:%s:%s", getPrefix(), getSuffix(), getAuthMethod(),
                securityMode, getSecurityKey());
    }

    public String getAuthMethod() {
        return authMethod;
    }

    public String getCommonRateSelector() {
        return commonRateSelector;
    }

    public String getDirectoryId() {
        return directoryId;
    }

    public EapConfig getEapConfig() {
        return eapConfig;
    }

    public boolean getGatewayReturnedURLFlag() {
        return gatewayReturnedUrlFlag;
    }

    /**
     * @return the inpr
     */
    public int getINPR() {
        // -1 marks a missing INPR. A present value is parsed by NumberParser.
        int ret = -1; // default, invalid INPR

        if (!StringUtils.isNullOrEmpty(inpr)) {
            ret = NumberParser.getInteger(inpr);
        }

        return ret;
    }

    public String getLocalContentURL() {
        return localContentUrl;
    }

    public String getPrefix() {
        return prefix;
    }

    public int getPriority() {
        return priority;
    }

    public String getSecurityKey() {
        return securityKey;
    }

    /**
     * Returns the sorted list of the supported prefixes
     *
     * @return a string listing of supported prefixes
     */
    public String getSortedPrefixListStrRepresentation() {
        return sortedJoin(supportedPrefixes);
    }

    /**
     * Returns the sorted list of the supported suffixes
     *
     * @return a string listing of supported suffixes
     */
    public String getSortedSuffixListStrRepresentation() {
        return sortedJoin(supportedSuffixes);
    }

    public IdentitySearchMode getSource() {
        return source;
    }

    public String getSsid() {
        return ssid;
    }

    public String getSuffix() {
        return suffix;
    }

    /**
     * @return a string array representation of the supported prefixes
     */
    public String[] getSupportedPrefixList() {
        return supportedPrefixes;
    }

    /**
     * @return a string array representation of the supported suffixes
     */
    public String[] getSupportedSuffixList() {
        return supportedSuffixes;
    }

    public boolean is8021X() {
        boolean ret = false;
        try {
            // 0xccc masks the 802.1X security mode bits
            ret = ((Integer.valueOf(securityMode) & 0xccc) > 0);
        } catch (NumberFormatException e) {
        }
        return ret;
    }

    /**
     * Returns whether forced auto connection is enabled or not
     *
     * @return the value of forcedAutoConnect (TRUE if enabled, FALSE if not)
     */
    public boolean isForcedAutoConnectEnabled() {
        ConfigManager configManager = ConfigManager.getInstance(App.getContext());
        // Reads the current setting of the owning directory, not the forcedAutoConnect field
        // copied into this record.
        return configManager.getDirectoryRecord(getDirectoryId()).getForcedAutoConnect();
    }

    public boolean isPersonal() {
        // Personal means no auth method: a null or empty value is treated the same way.
        return (authMethod == null || authMethod.length() == 0);
    }

    public void setAuthMethod(String newAuthMethod) {
        this.authMethod = newAuthMethod;
    }

    /**
     * Set common rate selector
     * @param rateSetID rate selector
     */
    public void setCommonRateSelector(String rateSetID) {
        commonRateSelector = rateSetID;
    }

    public void setDirectoryId(String newDirID) {
        directoryId = newDirID;
    }

    public void setEapConfig(EapConfig eapConfig) {
        this.eapConfig = eapConfig;
    }

    public void setForcedAutoConnect(String newFAC) {
        forcedAutoConnect = newFAC;
    }

    /**
     * @param gatewayReturnedUrlStr the gatewayReturnedUrlFlag to set
     */
    public void setGatewayReturnedURLFlag(String gatewayReturnedUrlStr) {
        AppLogger.i("OM.WiFiNetwork", "gateway returned url bool is set to " + gatewayReturnedUrlStr);
        // Only a case-insensitive "TRUE" sets the flag. A null argument throws
        // NullPointerException.
        if (gatewayReturnedUrlStr.equalsIgnoreCase("TRUE")) {
            this.gatewayReturnedUrlFlag = true;
        } else {
            this.gatewayReturnedUrlFlag = false;
        }
    }

    /**
     * @param inpr the INPR value to set
     */
    public void setINPR(String inpr) {
        this.inpr = inpr;
    }

    public void setLocalContentURL(String localContentURL) {
        this.localContentUrl = localContentURL;
    }

    public void setPrefix(String newPrefix) {
        prefix = newPrefix;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setSecurityKey(String securityKey) {
        this.securityKey = securityKey;
    }

    public void setSecurityMode(String newSecurityMode) {
        this.securityMode = newSecurityMode;
    }

    public void setSource(IdentitySearchMode src) {
        this.source = src;
    }

    public void setSsid(String newSsid) {
        this.ssid = newSsid;
    }

    public void setSuffix(String newSuffix) {
        this.suffix = newSuffix;
    }

    /**
     * Sets the supported prefixes as a string. If the string is empty, then
     * the array that holds the list of comma delimited supported prefixes is
     * set to null.
     *
     * @param supportedPrefixes
     */
    public void setSupportedPrefixList(String supportedPrefixes) {
        // Splitting "a,,b" gives {"a","","b"}, and trailing empty parts are dropped. A null
        // argument throws NullPointerException.
        if (supportedPrefixes.trim().length() > 0) {
            String[] prefixList = supportedPrefixes.split(",");
            this.supportedPrefixes = prefixList;
        } else {
            this.supportedPrefixes = null;
        }
    }

    /**
     * Sets the supported suffixes as a string. If the string is empty, then
     * the array that holds the list of comma delimited supported suffixes is
     * set to null.
     *
     * @param supportedSuffixes
     */
    public void setSupportedSuffixList(String supportedSuffixes) {
        if (supportedSuffixes.trim().length() > 0) {
            String[] suffixList = supportedSuffixes.split(",");
            this.supportedSuffixes = suffixList;
        } else {
            this.supportedSuffixes =  null;
        }
    }

    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();

        buf.append("\nWifiNetworkRecord [");
        buf.append("\n   Prefix               = ").append(getPrefix());
        buf.append("\n   Suffix               = ").append(getSuffix());
        buf.append("\n   Security             = ").append(securityMode);
        buf.append("\n   AuthMethod           = ").append(getAuthMethod());
        buf.append("\n   AltAuthMethod        = ").append(getAltAuthMethod());
        buf.append("\n   SecurityKey          = ").append(StringUtils.isNullOrEmpty(securityKey) ? "" : "********");
        buf.append("\n   ForcedAutoconnect    = ").append(forcedAutoConnect);
        buf.append("\n   IsEnabled            = ").append(enabled);
        buf.append("\n   INPR    = ").append((StringUtils.isNullOrEmpty(inpr)? "" : inpr));
        buf.append("\n   SupportedPrefixList  = ").append(getSortedPrefixListStrRepresentation());
        buf.append("\n   SupportedSuffixList  = ").append(getSortedSuffixListStrRepresentation());
        // securityMode must be numeric here. Integer.valueOf throws for non-numeric or null text
        // once eapConfig is set. EAP details are printed only for mode 2048.
        if (eapConfig != null && Integer.valueOf(securityMode) == 2048) {
            buf.append(eapConfig.toString());
        }
        buf.append("\n]");

        return buf.toString();
    }

    /**
     * Updates the time of last access
     */
    public void updateAccessTime() {
        this.lastAccessTime = System.currentTimeMillis();
    }
}
