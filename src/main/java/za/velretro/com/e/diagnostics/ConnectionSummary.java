/*
 * Holds text fields for a connection summary and converts raw auth methods, connection states and
 * error codes into the short strings stored in them; toString joins the fields into one labelled
 * line.
 */
package za.velretro.com.e.diagnostics;

import za.velretro.com.state.ConnectionState;

public final class ConnectionSummary {

	public String confidence = "";
	public String status = "";
	public String auth = "";
	public String network = "";
	public String errorCode = "";

	// INR local auth values like GI*, GC*, CG*, DS*, FH* are converted
	// to simply 'GI', 'GC', 'CG', 'DS' or 'FH'

	public final String getINRAuthMethod(String method) {
		if (method == null) {
			return "";
		} else if ((method.startsWith("GI") || method.startsWith("GC") ||
					method.startsWith("CG") || method.startsWith("DS") || 
					method.startsWith("FH")) && method.length() > 2) {
			// Keeps only the two-letter prefix when more characters follow, so "GI123" becomes
			// "GI", while "GI" itself or "XY9" pass through unchanged.
			method = method.substring(0,2);
		}

		return method;
	}

	public final String getINRConnStatus(ConnectionState state) {
		
		if (state == null) return "";

		String result = "";

		// Every pre-login stage listed reports "connecting", LOGGING_IN reports "loggingin", and
		// any other state falls through to the empty result.
		switch (state) {
			case CONNECTING:
			case LINK_CONNECTING:
			case OBTAINING_IP:
			case RECEIVED_IP:
			case AUTHENTICATING:
			case CHECKING_CONNECTVITY:
			case PRE_AUTH:
				result = ConnState.connecting.toString();
				break;
			case LOGGING_IN:
				result = ConnState.loggingin.toString();
				break;
		}
		return result;
	}

	public final String getINRError(int errCode) {
		// Zero means no error and yields ""; 503 yields "503".
		return errCode != 0 ? String.valueOf(errCode) : "";
	}
	
	@Override
	public final String toString() {
		return "network:" + network +
				", confidence:" + confidence +
				", auth:" + auth +
				", status:" + status.toString() + 
				", error code:" + errorCode;
	}

}
