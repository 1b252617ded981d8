package za.velretro.com.osplugin.location;

/**
 * Message codes handled by {@link LocationHandler}.
 */
final class HandlerMessages {
	/**
	 * Values must stay distinct because LocationHandler switches on them.
	 */
	static final int AUTOCONNECT = 1;
	static final int REGISTER = 2;
	static final int UNREGISTER = 3;

	private HandlerMessages() {}
}
