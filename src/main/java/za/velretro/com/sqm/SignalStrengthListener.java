/*
 * Passes cellular signal readings into the helper's mobile-data counter after initialize registers
 * this listener: CDMA readings are stored as dBm, and GSM readings as the raw level through a
 * separate setter.
 */
package za.velretro.com.sqm;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

// Signal Strength listener
final class SignalStrengthListener extends PhoneStateListener
{

	private final SQMConnectionHelper helper;

	SignalStrengthListener(final SQMConnectionHelper h)
	{
		this.helper = h;
	}

	@Override
	public final void onSignalStrengthsChanged(final SignalStrength s)
	{
		super.onSignalStrengthsChanged(s);

		if (!s.isGsm())
		{
			// CDMA Signal Strength
			helper.mdsCounters.setSignalStrength(s.getCdmaDbm());
		}
		else
		{
			int signalStrength = s.getGsmSignalStrength();

			// GSM signal level
			helper.mdsCounters.setSignalLevel(signalStrength);
		}
	}
}
