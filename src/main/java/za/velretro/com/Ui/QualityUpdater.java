package za.velretro.com.Ui;

import za.velretro.com.R;

/**
 * Runs after the speed test has finished: marks the services the connection supports, turns the
 * dial hand and shows the overall quality (all services: excellent, some: good, none: poor).
 */
final class QualityUpdater implements Runnable
{
	final SpeedTestActivity activity;

	QualityUpdater( final SpeedTestActivity activity )
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		boolean allSupported = SpeedTestActivity.showSupportedQualities( this.activity );
		// A nonzero hand angle counts as some service supported. Zero gives poor unless all are
		// supported.
		boolean anySupported = this.activity.handAngle != 0;
		int quality = allSupported ? R.string.excellent : (anySupported ? R.string.good : R.string.poor);
		this.activity.qualityValue.setText( quality );
		// The value and its label share one colour, and good and excellent get the same one.
		this.activity.setQualityColor( this.activity.qualityValue, anySupported );
		this.activity.setQualityColor( this.activity.qualityText, anySupported );
	}
}
