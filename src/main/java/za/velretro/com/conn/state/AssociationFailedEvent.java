package za.velretro.com.conn.state;

import za.velretro.com.conn.ConnectionInfo;
import za.velretro.com.state.ConnectionOrigin;
import za.velretro.com.state.WifiError;

/**
 * Event emitted by the state machine in case of a Wi-Fi association failure.
 * 
 *
 */
public final class AssociationFailedEvent extends NetworkConnectionEvent {

	protected final WifiError failureReason;
	
	/**
	 * 
	 * @param failureReason
	 * @param connectionMode
	 * @param network
	 */
	public AssociationFailedEvent(WifiError failureReason,ConnectionOrigin connectionMode,ConnectionInfo network) {
		
		super(connectionMode,network);
		this.failureReason = failureReason;
	}

	/**
	 * @return the association failure reason.
	 */
	public final WifiError getAssociationFailureReason() {
		return failureReason;
	}
	
	/**
	 * Maps the reason to a numeric code: 717 for no IP, 21001 for EAP authentication, 21002 for
	 * EAP certificate, and -105 for any other reason.
	 */
	public final int getFailureCode() {
		int code;
		// A null failureReason makes this switch throw NullPointerException.
		switch ( failureReason ) {
			case FAILED_TO_OBTAIN_IP: {
				code = 717;
				break;
			}
			
			case EAP_AUTHENTICATION_FAILURE: {
				code = 21001;
				break;
			}
			
			case EAP_CERTIFICATE_FAILURE: {
				code = 21002;
				break;
			}
			default: {
				code = -105;
			}
		} 
		return code;
	}
}
