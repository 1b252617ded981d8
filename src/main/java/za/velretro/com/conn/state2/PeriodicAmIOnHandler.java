/*
 * Runs the WalledGardenState's periodic AmIOn loop on the thread whose Looper it is bound to: a
 * TEST message starts one connection test, and a SUCCESS message makes the state post its
 * connected event.
 */
package za.velretro.com.conn.state2;

import android.os.Handler;
import android.os.Message;

import za.velretro.com.Util.AppLogger;

final class PeriodicAmIOnHandler
extends Handler
{
    final static int PERIODIC_AMION_TEST = 1;
    final static int PERIODIC_AMION_SUCCESS = 2;
    final WalledGardenState state;
    
    PeriodicAmIOnHandler(WalledGardenState s)
    {
        // The no-argument Handler constructor binds to the Looper of the creating thread, so that
        // thread must have one.
        super();
        
        this.state = s;
    }
    
    @Override
    public final void handleMessage(Message msg)
    {
        switch(msg.what)
        {
            case PERIODIC_AMION_TEST:
                AppLogger.info(state.logTag, "testing AmIOn start...");
                this.state.amIOnTester.testConnection(this.state.context, 109);
                break;
                
            case PERIODIC_AMION_SUCCESS:
                this.state.sendConnectedEvent();
                break;
        }
    }
}
