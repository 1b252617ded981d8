/*
 * Formats a Wi-Fi connection record as XML. The common connection fields, the Wi-Fi details, an
 * optional INR block and the location class go inside a wifi element. That element sits in
 * connection together with client ID, company ID, stage and index and, for authenticating
 * connections, geolocation. requiresAuthentication decides from the access procedure whether
 * geolocation may be written, and the result is wrapped in the record's XML header and footer.
 */
package za.velretro.com.sqm;

import android.content.Context;

import za.velretro.com.Util.StringUtils;
import za.velretro.com.config.EapConfig;
import za.velretro.com.config.SettingsManager;
import za.velretro.com.osplugin.location.LocationFacade;

public final class WifiConnectionRecord extends ConnectionRecord
{
	@Override
	public final String getFormattedRecord(Context context)
	{
		//	Header
		//
		String prefix = formatCommonConnectionFields();

		//	Add the provider specific tags
		//
		StringBuffer sb = new StringBuffer(1000);

		// The fields are written in this fixed order, and the order is part of the output.
		addAttribute(sb, "loginString");
		addAttribute(sb, "clientMacAddress");
		addAttribute(sb, "accessPointMacAddress");
		addAttribute(sb, "ssid");
		addAttribute(sb, "locationDescription");
		addAttribute(sb, "locationGroupId");
		addAttribute(sb, "locationId");
		addAttribute(sb, "loginUrl");
		addAttribute(sb, "securityMode");
		addAttribute(sb, "accessProcedure");
		addAttribute(sb, "authMethod");
		addAttribute(sb, "directoryId");
		addAttribute(sb, "signalStrength");
		// gisReplyMessage goes through addRawAttribute, unlike the other detail fields.
		addRawAttribute(sb, "gisReplyMessage");

		String details = sb.toString();

		// Kept for the requiresAuthentication check that decides whether geolocation is written.
		String accessProcedure = getAttribute("accessProcedure");

		//  Add the INR subtag
		//
		sb = new StringBuffer(1000);

		addAttribute(sb, "dirConfidence");
		addAttribute(sb, "overallConfidence");
		addAttribute(sb, "appVisibility");
		addAttribute(sb, "historyAvailability");
		addAttribute(sb, "hotspotAvailability");
		addAttribute(sb, "hotspotListing");

		String inrInfo = sb.toString();
		String inrBlock = "";

		// The inr wrapper is written only when at least one INR field produced text.
		if (!StringUtils.isNullOrEmpty(inrInfo))
		{
			inrBlock = String.format("<inr>\n" + "%s" + "</inr>\n", inrInfo);
		}

		// A fresh buffer holds only locClass, which is placed after the INR block.
		sb = new StringBuffer(1000);

		addAttribute(sb, "locClass");

		//	Add the wifi record detail
		//
		details = String.format(" <wifi>\n" + "%s" + "%s" + "%s" + "%s" + "</wifi>\n", prefix, details, inrBlock, sb.toString());

		//	Write the XML
		//
		String clientId = String.format(" <clientId timestamp=\"%s\">%s</clientId>\n",
				SettingsManager.getInstance(context).getClientIDTimestamp(),
				getAttribute("clientId"));

		// Unlike the detail fields, this element and stage/index are always written; a missing
		// value is formatted as null.
		String companyid = String.format(" <companyId>%s</companyId>\n", getAttribute("companyid"));

		String stage = String.format(" <stage>%s</stage><index>%s</index>\n", getAttribute("stage"),
				getAttribute("index"));

		String geoLocation = "";
		sb = new StringBuffer(1000);

		addAttribute(sb, "latlong");
		addAttribute(sb, "source");

		String geoLocationDetails = sb.toString();

		// Only write <geoLocation> tag for authentication connections and if a location provider is enabled
		//
		if (LocationFacade.isAnyProviderEnabled() && requiresAuthentication(accessProcedure))
		{
			// Besides an enabled provider and an authenticating procedure, at least one of latlong
			// or source must have produced text.
			if (!StringUtils.isNullOrEmpty(geoLocationDetails))
			{
				geoLocation = "<geoLocation>\n" + geoLocationDetails + "</geoLocation>\n";
			}
		}

		details = String.format("<connection>%s%s%s%s%s</connection>\n\n", clientId, companyid, stage, details, geoLocation);

		return this.getXMLHeader() + details + this.getXMLFooter();
	}

	/**
	 * Returns true when the access procedure starts with GI, DS, FH, GC or CG in any case, or
	 * equals EapConfig.getAuthenticationMethod() ignoring case; null gives false. For example,
	 * "gis" matches GI, while "G" is shorter than two characters and fails every prefix test.
	 */
	public final boolean requiresAuthentication(String accessProcedure)
	{
		boolean ret = false;

		if (accessProcedure != null)
		{
			if (
					accessProcedure.regionMatches(true, 0, "GI", 0, 2) ||
					accessProcedure.regionMatches(true, 0, "DS", 0, 2) ||
					accessProcedure.regionMatches(true, 0, "FH", 0, 2) ||
					accessProcedure.regionMatches(true, 0, "GC", 0, 2) ||
					accessProcedure.regionMatches(true, 0, "CG", 0, 2) ||
					accessProcedure.compareToIgnoreCase(EapConfig.getAuthenticationMethod()) == 0)
			{
				ret = true;
			}
		}

		return ret;
	}
}
