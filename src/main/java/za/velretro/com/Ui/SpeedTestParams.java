package za.velretro.com.Ui;

import za.velretro.com.v.quality.RateSample;

/**
 * A converted data rate and the unit text the speed test screen shows it in.
 */
final class SpeedTestParams
{
	final SpeedTestActivity activity;
	RateSample sample;
	/**
	 * The constructor does not set this, so it stays null until it is filled in.
	 */
	String text;

	SpeedTestParams( final SpeedTestActivity activity, final RateSample sample )
	{
		this.activity = activity;
		this.sample = sample;
	}
}
