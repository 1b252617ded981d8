/*
 * Tracks ProvisionManager's update state against network connectivity, starting OFFLINE. Going
 * offline forces OFFLINE. Coming back online resumes as UPDATE_PENDING if an update was queued,
 * and as IDLE otherwise. Other setState calls take effect only while online.
 */
package za.velretro.com.Update;

final class ConnectivityStateTracker
{
  final ProvisionManager owner;
  UpdateState state;

  /**
   * Decides which state the tracker resumes in on reconnect; reaching IDLE clears it.
   */
  boolean updateQueued;
  
  ConnectivityStateTracker(ProvisionManager paramProvisionManager)
  {
    this.owner = paramProvisionManager;
    this.state = UpdateState.OFFLINE;
    this.updateQueued = false;
  }

  // while offline the state only changes through onConnectivityStateChange
  final void setState(UpdateState paramUpdateState)
  {
    if (this.state != UpdateState.OFFLINE)
    {
    	this.state = paramUpdateState;

      if (this.state == UpdateState.IDLE)
        this.updateQueued = false;
    }
  }

  public final void onConnectivityStateChange(boolean paramBoolean)
  {
    if (paramBoolean)
    {
      // Reconnecting while already in an online state changes nothing.
      if (this.state == UpdateState.OFFLINE)
        if (this.updateQueued)
          this.state = UpdateState.UPDATE_PENDING;
        else
          this.state = UpdateState.IDLE;
    }
    else
    {
      setState(UpdateState.OFFLINE);
      return;
    }
  }
}
