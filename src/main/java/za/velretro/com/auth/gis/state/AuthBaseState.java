/*
 * Base for the authentication states. It adds helpers that write result and error details into the
 * inherited accumulator, so that the success and failure events posted later can carry those
 * details.
 */
package za.velretro.com.auth.gis.state;

import za.velretro.com.Util.TimeUtil;
import za.velretro.com.accumulator.Accumulator;
import za.velretro.com.accumulator.LeafAccumulator;
import za.velretro.com.statemachine.BaseState;
import za.velretro.com.statemachine.StateMachine;

public abstract class AuthBaseState extends BaseState {
    public AuthBaseState(String name, StateMachine machine) {
        super(name, machine);
    }

    /**
     * Adds three leaves: the code as a string (for example 17050 becomes "17050"), the status (the
     * callers here pass "1" for success and "0" for failure) and the current time.
     */
    protected void addAuthenticationResult(int retCode, String status) {
        accumulator.addLeafAccumulator(new LeafAccumulator("connectionStatusCode", "" + retCode));
        accumulator.addLeafAccumulator(new LeafAccumulator("connectionStatus", status));
        accumulator.addLeafAccumulator(new LeafAccumulator("ConnectionEndTime", TimeUtil.getCurrentTime()));
    }

    /**
     * Groups the code and detail in a nested ErrorTrace accumulator; the HTTP callbacks pass a
     * status code together with an exception message or a response body.
     */
    protected void addErrorTrace(final String errorCode, final String errorDetail) {
        Accumulator errorAcc = new Accumulator("ErrorTrace");
        errorAcc.addLeafAccumulator(new LeafAccumulator("Code", errorCode));
        errorAcc.addLeafAccumulator(new LeafAccumulator("Detail", errorDetail));
        addAccumulator(errorAcc);
    }
}
