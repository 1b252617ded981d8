package za.velretro.com.sqm;

/**
 * SQM record states.
 */
public enum SqmState {SQM_START_BEGIN, SQM_START_END, SQM_STOP_BEGIN, SQM_STOP_END}
