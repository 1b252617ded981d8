package za.velretro.com.Hotspot;

import android.os.CountDownTimer;

/**
 * onFinish, we think that a long time has passed since we called search by
 * city label. Tell user that the city label was not found.
 * 
 */
final class CityFoundTimer extends CountDownTimer
{
  /**
   * onFinish fires once after millisInFuture unless cancel() is called first.
   */
  public CityFoundTimer(CitySearcher citySearcher, long millisInFuture, long countDownInterval)
  {
    super(millisInFuture, countDownInterval);
    this.cs = citySearcher;
  }

  @Override
  final public void onFinish()
  {
    cs.displayNoCityFoundDialog();
  }

  /**
   * Ticks need no action; only expiry matters.
   */
  @Override
  final public void onTick(long timeoutms)
  {
  }

  final CitySearcher cs;
}
