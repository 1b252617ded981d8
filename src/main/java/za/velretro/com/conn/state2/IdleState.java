/*
 * Idle state of the connection machine. On entry it records the idle phase, then tries to start a
 * pending connection; auto-connect resumes only when none starts and no MDS connection is
 * notified. On exit auto-connect is paused, so it runs only while this state is active.
 */
package za.velretro.com.conn.state2;

import za.velretro.com.Util.App;
import za.velretro.com.conn.AutoConnectManager;
import za.velretro.com.conn.ConnectionManager;
import za.velretro.com.conn.accumulator.ConnectionAccumulatorHelper;
import za.velretro.com.statemachine.BaseState;
import za.velretro.com.statemachine.StateMachine;

public final class IdleState extends BaseState {

    public IdleState(StateMachine stateMachine) {
        super("IdleState", stateMachine);
    }

    @Override
    public final void onEnter() {
        super.onEnter();

        // record the idle state in the connection accumulator
        ConnectionAccumulatorHelper.getInstance().onIdleState();

        ConnectionManager jailOp = ConnectionManager.getInstance(App.getContext());

        // Short-circuits: checkAndNotifyMDSConnection is called only when no pending connection
        // was started.
        if(!jailOp.initiatePendingConnection()) {
            // no pending connection was initiated; unless an MDS connection
            // was notified we resume auto-connect
            if(!jailOp.checkAndNotifyMDSConnection()) {
                AutoConnectManager autoConnectManager = jailOp.getAutoConnectManager();
                // The manager may have no auto-connect manager, in which case nothing resumes.
                if (null != autoConnectManager) {
                    autoConnectManager.resumeAutoConnect();
                }
            }
        }
    }

    @Override
    public final void onExit() {
        super.onExit();

        ConnectionManager jailOp = ConnectionManager.getInstance(App.getContext());
        // auto-connect is paused while not idle
        AutoConnectManager autoConnectManager = jailOp.getAutoConnectManager();
        if(null != autoConnectManager) {
            autoConnectManager.pauseAutoConnect();
        }
    }

}
