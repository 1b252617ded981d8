/*
 * Receives the result of one AmIOn test for a WalledGardenState and drives its periodic loop: a
 * CONNECTED result queues a success message on the state's handler, and any other result queues
 * the next test 30 seconds later.
 */
package za.velretro.com.conn.state2;

import za.velretro.com.Util.AmIOnCallback;
import za.velretro.com.Util.AmIOnResult;
import za.velretro.com.Util.AppLogger;

final class AmIOnCheckCallback
implements AmIOnCallback
{
    final WalledGardenState state;
    
    AmIOnCheckCallback(WalledGardenState s)
    {
        super();
        this.state = s;
    }

    @Override
    public final void onTestAmIOnCallback(AmIOnResult result, int attempt)
    {
        if (result == AmIOnResult.CONNECTED)
        {
            AppLogger.info(this.state.logTag, "AmIOn is true, sending connected event");
            // The handler is null once the periodic check has been stopped, so a result that
            // arrives afterwards neither reports success nor reschedules.
            if (this.state.periodicHandler != null)
            {
                this.state.periodicHandler.sendEmptyMessage(PeriodicAmIOnHandler.PERIODIC_AMION_SUCCESS);
            }
        }
        else
        {   
            AppLogger.info(this.state.logTag, "AmIOn is false, will check after 30 seconds");
            if (this.state.periodicHandler != null)
            {
                this.state.periodicHandler.sendEmptyMessageDelayed(PeriodicAmIOnHandler.PERIODIC_AMION_TEST, 
                        30 * 1000L);
            }
        }
    }
    
}
