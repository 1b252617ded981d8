/*
 * States for log sending; LogSendTask sets LOG_BUSY while working and LOG_IDLE afterwards.
 */
package za.velretro.com.Util;

public enum LogState {
	LOG_BUSY,
	LOG_IDLE,
	LOG_SENT	
}
