/*
 * Origins for which ConnectionAccumulatorHelper can be asked for a connection accumulator.
 */
package za.velretro.com.conn.accumulator;

public enum AccumulatorSource {
    INHERITED_CONNECTION,

    CONNECTION_REQUEST,

    AMION_RETRY, MDS_CONNECTION_REQUEST
}
