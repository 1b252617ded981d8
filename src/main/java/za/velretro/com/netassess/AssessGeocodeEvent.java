/*
 * Carries a geocode result and the networks to reassess with it; the constructor writes the status
 * and SSID list straight into the owning handler, and the getters read them back from there.
 */
package za.velretro.com.netassess;

import java.util.ArrayList;
import java.util.List;

class AssessGeocodeEvent extends NetworkListEvent
{
	final NetworkAssessHandler geocodeHandler;

	public AssessGeocodeEvent(NetworkAssessHandler owner, int geocodeStatus, ArrayList list, List ssidList)
	{
		super(owner, "AssessGeocodeEvent");
		this.geocodeHandler = owner;
		this.networkList = list;
		owner.ssidList = ssidList;
		owner.geocodeStatus = geocodeStatus;
	}

	public int getGeocodeStatus()
	{
		return this.geocodeHandler.geocodeStatus;
	}

	public List getSsidList()
	{
		return this.geocodeHandler.ssidList;
	}
}
