package za.velretro.com.state;

/**
 * Fine-grained connection states reported during a connection attempt. The values roughly follow
 * the order of an attempt, from link, IP and authentication through login to connected.
 */
public enum ConnectionState 
{
	/// <summary>The connection is offline.</summary>
	DISCONNECTED,
	LINK_CONNECTING,
	LINK_CONNECTED,
	/// <summary>An attempt to connect to the WiFi access point has failed.</summary>
	ASSOCIATION_FAILED,
	/// <summary>A connection attempt has failed.</summary>
	CONNECTION_FAILED,
	NOT_IPASS_NETWORK,
	SERVICE_OUTAGE,
	SERVICE_OUTAGE_ABORT_ATTEMPT,
	/// <summary>The application is attempting a connection.</summary>
	CONNECTING,
	CONNECTION_CANCELLED,
	OBTAINING_IP,
	RECEIVED_IP,
	IP_CONFIG_FAILED,
	WIFI_KEY_REQUIRED,
	WIFI_KEY_INVALID,
	AUTHENTICATING,
	CHECKING_CONNECTVITY,
	AMION_FAILED,
	CERTIFICATE_EXPIRED,
	PRE_AUTH,
	LOGGING_IN,
	CAPTCHA_PENDING,
	CAPTCHA_SUCCESS,
	CAPTCHA_FAILED,
	CAPTCHA_GATEWAY_REJECTED,
	CAPTCHA_TIMEOUT,
	CAPTCHA_CLOSE_LOGIN_FAILED,

	LOGIN_SUCCESS,
	LOGIN_FAILED,
	LOGGING_OUT,
	LOGOUT_COMPLETED,
	CONNECTED,
	/// <summary>Walled garden detected.</summary>
	CONNECTED_WALLED,
	/// <summary>Only have a link-local connection.</summary>
	LINK_LOCAL,
	/// <summary>Connection is disconnecting.</summary>
	DISCONNECTING,
}
