package za.velretro.com.state;

/**
 * Records what started a connection attempt; UNINITIALIZED means no attempt has been tagged yet.
 */
public enum ConnectionOrigin {
	//
	// summary:
	//     Connection attempt uninitialized.
	UNINITIALIZED,

	//
	// summary:
	//     Connection atempted initiated by OS.
	OS_CONN,

	//
	// summary:
	//     Connection atempt initiated by user.
	USER_CONN,

	//
	// summary:
	//     Connection atempted initiated by auto login
	AUTO_CONN,

	//
	// summary:
	//     Connection atempted initiated by force attempt
	FORCED_CONN
}
