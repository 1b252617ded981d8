/*
 * Stores RTN results in the registry accumulator named "RTN". For each request category number it
 * keeps the last response action name under the bare number, and the last request time under the
 * number followed by "TIMESTAMP". The update methods create and register that accumulator when it
 * is missing, while the getters fall back to 0 or null instead. clearRTNAccumulator removes it, so
 * every category starts empty again.
 */
package za.velretro.com.conn.accumulator;

import com.evtavia.rtn.RtnResponseAction;
import com.evtavia.rtn.RtnRequestType;
import com.evtavia.rtn.RtnResponse;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.StringUtils;
import za.velretro.com.accumulator.Accumulator;
import za.velretro.com.accumulator.AccumulatorRegistry;
import za.velretro.com.accumulator.LeafAccumulator;

public class RtnAccumulatorHelper {
    private static final String logTag = RtnAccumulatorHelper.class.getName();

    private static RtnAccumulatorHelper instance;

    private static final String RTN_TIMESTAMP = "TIMESTAMP";

    private RtnAccumulatorHelper() {
    }

    /**
     * Builds timestamp keys: category 3 with suffix "TIMESTAMP" gives "3TIMESTAMP", which cannot
     * collide with the bare "3" used for the action.
     */
    private static String buildKey(int key, String suffix) {
        return String.valueOf(key) + suffix;
    }

    public static RtnAccumulatorHelper getInstance() {
        if (instance == null) {
            instance = new RtnAccumulatorHelper();
        }
        return instance;
    }

    public void clearRTNAccumulator() {
        AccumulatorRegistry.getInstance().getAccumulator("RTN");
        AccumulatorRegistry.getInstance().removeAccumulator("RTN");
    }

    /**
     * Returns 0 when the accumulator or value is missing. It also returns 0 when anything throws,
     * such as a stored value that is not a decimal long, because the exception is caught and
     * logged before the initial 0 is returned.
     */
    public long getRTNRequestTimeStamp(RtnRequestType request) {
        long lastTimeStamp = 0l;
        try {
            String timeStamp = null;
            String key = buildKey(request.toInt(), RTN_TIMESTAMP);
            Accumulator accumulator = AccumulatorRegistry.getInstance().getAccumulator(
                    "RTN");
            if (accumulator != null) {
                timeStamp = accumulator.getValue(key);
            } else {
                AppLogger.warn(logTag, "getRTNRequestTimeStamp ",
                        "RTN", " accumulator is null");
            }
            if (!StringUtils.isNullOrEmpty(timeStamp)) {
                lastTimeStamp = Long.parseLong(timeStamp);
            } else {
                lastTimeStamp = 0;
            }
            AppLogger.info(logTag, "RTN getRTNRequestTimeStamp " + request.toInt(), " ",
                    lastTimeStamp);

        } catch (Exception e) {
            AppLogger.info(logTag, "getRTNRequestTimeStamp : " + e.getMessage());
        }
        return lastTimeStamp;
    }

    /**
     * Looks up the action stored under the bare category number; a missing accumulator or an empty
     * value gives null.
     */
    public RtnResponseAction getRTNResponseAction(RtnRequestType request) {
        String actionName = "";

        String keyAttr = String.valueOf(request.toInt());

        Accumulator accumulator = AccumulatorRegistry.getInstance().getAccumulator(
                "RTN");

        RtnResponseAction rtnResponse = null;
        if (accumulator != null) {
            actionName = accumulator.getValue(keyAttr);
        } else {
            AppLogger.warn(logTag, "getRTNResponse ", "RTN",
                    " accumulator is null");
        }
        if (!StringUtils.isNullOrEmpty(actionName)) {
            try {
                // An action name that is not an RtnResponseAction constant yields null.
                rtnResponse = RtnResponseAction.valueOf(actionName);

            } catch (Exception e) {
                AppLogger.error(logTag, "Unknown RTN action set in Accumulator");
                rtnResponse = null;
            }
        } else {
            rtnResponse = null;
        }
        return rtnResponse;
    }

    /**
     * Stores the timestamp as a decimal string under "<category>TIMESTAMP", the form
     * getRTNRequestTimeStamp parses back.
     */
    public void updateRTNRequest(int RtnCat, long timeStamp) {
        AppLogger.info(logTag, "RTN updateRTNRequest ", String.valueOf(RtnCat),
                "  timeStamp:", String.valueOf(timeStamp));

        Accumulator accumulator = AccumulatorRegistry.getInstance().getAccumulator(
                "RTN");

        if (accumulator == null) {
            accumulator = new Accumulator("RTN");
            AccumulatorRegistry.getInstance().addAccumulator(accumulator);
        }

        String valueAttr = String.valueOf(timeStamp);
        String keyAttr = buildKey(RtnCat, RTN_TIMESTAMP);

        LeafAccumulator rtnTimeStamp = new LeafAccumulator(keyAttr, valueAttr);
        accumulator.addLeafAccumulator(rtnTimeStamp);

    }

    /**
     * A null message is ignored. The action is stored as its toString text under the category
     * number. getRTNResponseAction reads it back through RtnResponseAction.valueOf, so only text
     * equal to a constant name comes back as an action.
     */
    public void updateRTNResponse(RtnResponse message) {
        if (message != null) {
            Accumulator rtn = AccumulatorRegistry.getInstance().getAccumulator(
                    "RTN");
            if (rtn == null) {
                rtn = new Accumulator("RTN");
                AccumulatorRegistry.getInstance().addAccumulator(rtn);
            }

            String tag = String.valueOf(message.msgCategory);
            String value = message.rtnAction.toString();

            LeafAccumulator leaf = new LeafAccumulator(tag, value);
            rtn.addLeafAccumulator(leaf);
        }
    }
}
