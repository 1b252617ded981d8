package za.velretro.com.auth;

import za.velretro.com.config.EapConfig;
import za.velretro.com.config.WifiNetworkRecord;
import za.velretro.com.conn.Credentials;
import za.velretro.com.state.HotspotProvider;

/**
 * One way of logging in to a network: a directory record and the authenticator its authentication
 * method names. Records start enabled; the connection engine disables those it skips.
 */
public final class AuthRecord {
	private final WifiNetworkRecord nwRecord;
	private final HotspotProvider authMethod;
	private boolean enabled = true;

	public AuthRecord(WifiNetworkRecord nwRecord) {
		this.nwRecord = nwRecord;
		// Resolved once, when the record is built.
		this.authMethod = toProvider(nwRecord.getAuthMethod());
	}

	/** The authenticator named by the first letters of a directory authentication method. */
	static HotspotProvider toProvider(String method) {
		if (method == null) {
			return HotspotProvider.Unknown;
		}
		// Only the first two letters count, and case is ignored: "gisX" gives GIS. A method
		// shorter than two characters matches no prefix.
		if (method.regionMatches(true, 0, "GI", 0, 2)) {
			return HotspotProvider.GIS;
		}
		if (method.regionMatches(true, 0, "DS", 0, 2)) {
			return HotspotProvider.DeviceScape;
		}
		if (method.regionMatches(true, 0, "FH", 0, 2)) {
			return HotspotProvider.FHIS;
		}
		if (method.regionMatches(true, 0, "GC", 0, 2)) {
			return HotspotProvider.GC;
		}
		if (method.regionMatches(true, 0, "CG", 0, 2)) {
			return HotspotProvider.CG;
		}
		// OCR is matched on the whole method, and only after the prefixes. A method starting with
		// one of those prefixes never becomes OCR.
		if (method.compareToIgnoreCase(EapConfig.getAuthenticationMethod()) == 0) {
			return HotspotProvider.OCR;
		}
		return HotspotProvider.Other;
	}

	public HotspotProvider getAuthMethod() {
		return authMethod;
	}

	public WifiNetworkRecord getNwRecord() {
		return nwRecord;
	}

	public String getDirId() {
		return nwRecord.getDirectoryId();
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/** GIS, its captcha variants and OCR log in with the user's account. */
	public boolean requiresCreds() {
		return authMethod == HotspotProvider.GIS || authMethod == HotspotProvider.GC
				|| authMethod == HotspotProvider.CG || authMethod == HotspotProvider.OCR;
	}

	/**
	 * The login name sent to the gateway: the record's prefix, the account's customer prefix, user
	 * name and domain, then the record's suffix. Empty when there are no credentials.
	 */
	public String getNaiString(String sessionId, Credentials credentials) {
		// A null user name counts as no credentials, even when a domain is set.
		if (credentials == null || credentials.getUsername() == null) {
			return "";
		}
		StringBuilder nai = new StringBuilder();
		// Example: prefix "R/", customer prefix "C", user "user", domain "x", no suffix gives
		// "R/Cuser@x".
		append(nai, nwRecord.getPrefix());
		append(nai, credentials.getCustomerPrefix());
		nai.append(credentials.getUsername());
		String domain = credentials.getDomain();
		// An empty domain adds no "@".
		if (domain != null && domain.length() > 0) {
			nai.append('@').append(domain);
		}
		append(nai, nwRecord.getSuffix());
		return nai.toString();
	}

	private static void append(StringBuilder nai, String part) {
		// A null part adds nothing, where StringBuilder would otherwise append the text "null".
		if (part != null) {
			nai.append(part);
		}
	}

	@Override
	public String toString() {
		return authMethod + " " + nwRecord.getAuthMethod() + " dir=" + nwRecord.getDirectoryId()
				+ (enabled ? "" : " (disabled)");
	}
}
