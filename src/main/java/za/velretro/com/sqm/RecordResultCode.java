/*
 * Result codes for record operations: one success value and four failure causes.
 */
package za.velretro.com.sqm;

/**
 * SQM result codes
 */
public enum RecordResultCode
{
	ERR_SUCCESS,
	ERR_FAIL,
	ERR_FAIL_DATA_COLLECTOR_NOT_INITIALIZED,
	ERR_FAIL_INVALID_INPUT_PARAMS,
	ERR_FAIL_MANDATORY_PARAMS_NOT_AVAILABLE;
}
