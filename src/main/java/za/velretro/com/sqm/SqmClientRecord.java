/*
 * Keeps the client record as an attribute map and renders it as a clientList/client XML fragment,
 * stored in one private sqm_client.xml file under the app's SQM directory. Simple attributes
 * become elements only when non-empty. Product, profile, network directory and host device
 * attributes are pre-built XML that is read raw and wrapped in container elements. Two records are
 * equal when their toString texts match.
 */
package za.velretro.com.sqm;

import android.content.Context;

import java.io.File;

import za.velretro.com.Util.StringUtils;

public final class SqmClientRecord extends AttributeMap implements SqmRecord
{
	private String recType;

	private String subRecType;

	/**
	 * Writes <name>value</name> followed by a newline; for example, locale en_US gives
	 * <locale>en_US</locale>. A null or empty value adds nothing, so the element is left out.
	 */
	protected final void addAttribute(StringBuffer sb, String name)
	{
		//	Skip unset values
		//
		String value = getAttribute(name);

		if (value != null && value.length() > 0)
		{
			sb.append(String.format("<%s>%s</%s>\n", name, value, name));
		}
	}

	@Override
	public boolean appendFile()
	{
		return false;
	}

	@Override
	public boolean containsAttribute(String key)
	{
		return this.containsKey(key);
	}

	/**
	 * Equal only to another SqmClientRecord with the same toString text; the lock is taken on this
	 * record only.
	 */
	@Override 
	public synchronized boolean equals(Object o)
	{
		// Compares this object's string with the other object's string.
		return o instanceof SqmClientRecord && this.toString().equals(o.toString());
	}

	@Override
	public String getAtrributeValue(String key)
	{
		return (String) this.get(key);
	}

	@Override
	public String getFileName(Context context)
	{
		// The file name is fixed, so every client record maps to the same file. Context.getDir
		// creates the SQM directory if it does not exist.
		return new File(context.getDir("SQM", Context.MODE_PRIVATE), "sqm_client.xml").toString();
	}

	@Override
	public String getFormattedRecord(Context context)
	{
		//	Client ID with companyId
		//
		String string1 = String.format("<clientId timestamp=\"%s\">%s</clientId>", this.getAttribute("timestamp"), this.getAttribute("clientId"));

		String companyId = this.getAttribute("companyId");
		String clientId = string1;

		// The companyId element is appended only when a company is set; an empty value gives no
		// element.
		if (!StringUtils.isNullOrEmpty(companyId))
		{
			clientId += String.format("<companyId>%s</companyId>", companyId);
		}

		// Environment
		//
		StringBuffer sb = new StringBuffer(256);

		addAttribute(sb, "locale");
		addAttribute(sb, "os");
		addAttribute(sb, "osVersion");

		String environment = String.format("<environment>%s</environment>", sb.toString());

		// Install id
		//
		String installId = String.format("<installId>%s</installId>", this.getAttribute("installid"));

		// Product and product components
		//
		String products = String.format("<products><product>%s %s</product></products>", this.getRawAttribute("product"), this
				.getRawAttribute("productcomponents"));

		// Profiles
		//
		String profiles = String.format("<profiles>%s</profiles>", this.getRawAttribute("profiles"));

		// Network Directories
		//
		String temp = this.getRawAttribute("networkDirectories");
		// Stays empty when no directories are stored, so the networkDirectories wrapper is
		// omitted.
		String networkDirectories = "";

		if (!StringUtils.isNullOrEmpty(temp))
		{
			networkDirectories = String.format("<networkDirectories>%s</networkDirectories>", temp);
		}

		//	Host Device
		//
		String hostDevice = "";
		temp = this.getRawAttribute("hostDevice");

		if (!StringUtils.isNullOrEmpty(temp))
		{
			hostDevice = String.format("<hostDevice>%s</hostDevice>", temp);
		}

		// Assemble the client list
		//
		String str = String.format("<clientList><client>%s %s %s %s %s %s %s %s</client></clientList>", clientId, "", environment, installId,
				products, profiles, networkDirectories, hostDevice);

		// The eight parts are joined with single spaces. The empty second part leaves two spaces
		// after clientId, and an empty directory list and host device leave two trailing spaces
		// before </client>.
		return str;
	}

	@Override
	public String getRecType()
	{
		return this.recType;
	}

	/**
	 * Full path to SQM log file
	 * @param context Application or Service contxt
	 */
	@Override
	public String getSQMLogFileName(Context context)
	{
		return this.getFileName(context);
	}

	@Override
	public String getSubRecType()
	{
		return this.subRecType;
	}

	public void setRecType(String recType)
	{
		this.recType = recType;
	}
}
